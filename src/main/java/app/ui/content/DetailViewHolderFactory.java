/*
 * Static factories inflate the detail screen's layouts into RecyclerView holders, and the nested
 * holder classes add no fields or behaviour of their own. Callers use the holder type, which the
 * factory methods choose, to tell the resource card rows from the header image row.
 */
package app.ui.content;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.utils.HeaderViewHolder;
import com.vallera.podifi.android.client.whitelabel.lib.utils.ResourceViewHolder;

public final class DetailViewHolderFactory {

    /**
     * Inflates detail_card_resource with the parent so its layout params apply, but passes false
     * so the view is not attached, because the RecyclerView attaches it later.
     */
    public static RecyclerView.ViewHolder createResourceViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_card_resource, parent, false);
        return new ResourceViewHolder(view);
    }

    /**
     * Uses the caller's inflater rather than the parent's context and wraps the detail_image
     * layout in a HeaderViewHolder; like the method above, the view is not attached to the parent.
     */
    public static RecyclerView.ViewHolder createImageViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.detail_image, parent, false);
        return new HeaderViewHolder(view);
    }

    public static class DetailViewHolder extends RecyclerView.ViewHolder {
        public DetailViewHolder(View itemView) {
            super(itemView);
        }
    }

    public final static class DetailSubViewHolder extends DetailViewHolder {
        public DetailSubViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holders for the loyalty detail sections: the barcode card and the cards bound in place.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }

    public final static class BarcodeViewHolder extends SimpleViewHolder {
        public BarcodeViewHolder(View itemView) {
            super(itemView);
        }
    }
}
