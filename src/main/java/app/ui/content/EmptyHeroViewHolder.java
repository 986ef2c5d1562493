package app.ui.content;

import android.view.View;
import android.widget.ImageView;

import com.imocarwash.belux.R;

/**
 * Holder for the empty layout; the binder skips loading when image is null.
 */
public final class EmptyHeroViewHolder extends HeroImageViewHolder {
	// image view shown while nothing is loaded (loading icon placeholder)
	public ImageView image;

	public EmptyHeroViewHolder( View view ) {
		super(view);

		this.image = (ImageView) view.findViewById(R.id.empty_hero_image_view);
	}
}
