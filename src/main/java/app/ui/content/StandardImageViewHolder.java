/*
 * Holds the container and aspect-ratio image view of a picture tile. scheduleLayout posts a
 * requestLayout on the image 250 ms later, so height changes made to its layout params during
 * binding are measured again.
 */
package app.ui.content;

import android.view.View;
import android.view.ViewGroup;

import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.ui.views.AspectRatioPointedImageView;

public final class StandardImageViewHolder extends HeroImageViewHolder {
	public ViewGroup container;
	public AspectRatioPointedImageView image;

	public StandardImageViewHolder( View view ) {
		super(view);

		this.container = (ViewGroup) view.findViewById(R.id.fragment_heroimages_grid_standard_item);
		this.image = (AspectRatioPointedImageView) view.findViewById(R.id.fragment_heroimages_grid_standard_item_imageview);
	}

	public void scheduleLayout() {
		this.image.postDelayed(new Runnable() {
			@Override public final void run() {
				StandardImageViewHolder.this.image.requestLayout();
			}
		}, 250);
	}
}
