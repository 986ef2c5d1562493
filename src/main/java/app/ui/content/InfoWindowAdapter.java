package app.ui.content;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.imocarwash.belux.R;

import timber.log.Timber;

/**
 * Builds a marker popup from fragment_sitelocator_infowindow, with the marker's title as its
 * title.
 */
public final class InfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    public final LayoutInflater inflater;

    public InfoWindowAdapter(LayoutInflater inflater){
        this.inflater = inflater;
    }


    @Override
    public View getInfoWindow(Marker marker) {
        // Always null here; only getInfoContents inflates a view.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        Timber.d("Getting info window...", new Object[0]);
        View v = inflater.inflate(R.layout.fragment_sitelocator_infowindow, null);
        TextView title = (TextView) v.findViewById(R.id.fragment_sitelocator_infowindow_title);
        title.setText(marker.getTitle());
        return v;
    }
}
