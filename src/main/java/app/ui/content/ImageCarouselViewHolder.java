/*
 * Holder for the top carousel tile, made when any hero image has negative order; it looks up a
 * ViewPager2 and a TabLayout in the inflated carousel layout.
 */
package app.ui.content;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.imocarwash.belux.R;

public final class ImageCarouselViewHolder extends HeroImageViewHolder {
	public ViewPager2 viewPager;
	public TabLayout tabLayout;

	public ImageCarouselViewHolder( View view ) {
		super(view);

		this.viewPager = (ViewPager2) view.findViewById(R.id.image_carousel_viewpager);
		this.tabLayout = (TabLayout) view.findViewById(R.id.image_carousel_page_indicator);
	}
}
