package app.ui.content;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.imocarwash.belux.R;

import timber.log.Timber;

/**
 * Builds a marker popup from fragment_sitelocator_infowindow, with the marker's b() text as its
 * title.
 */
public final class InfoWindowAdapter implements g8.a_2.a_3 {

    public final LayoutInflater inflater;

    public InfoWindowAdapter(LayoutInflater inflater){
        this.inflater = inflater;
    }


    @Override
    public View e(i8.b_2 marker) {
        // Always null here; only c inflates a view.
        return null;
    }

    @Override
    public View c(i8.b_2 marker) {
        Timber.d("Getting info window...", new Object[0]);
        View v = inflater.inflate(R.layout.fragment_sitelocator_infowindow, null);
        TextView title = (TextView) v.findViewById(R.id.fragment_sitelocator_infowindow_title);
        title.setText(marker.b());
        return v;
    }
}
