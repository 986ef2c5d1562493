package app.ui.content;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the hero grid holders; HeroImageAdapter creates the subclass that fits each item type.
 */
public class HeroImageViewHolder extends RecyclerView.ViewHolder {
    public HeroImageViewHolder(View itemView) {
        super(itemView);
    }
}
