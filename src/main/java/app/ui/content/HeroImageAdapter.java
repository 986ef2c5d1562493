/*
 * Shared base for the hero tile styles, offering RecyclerView-like item count, view type and
 * holder creation over a list of hero images. The constructor stores the inflater, settings,
 * context and base URL, and keeps the host fragment only weakly. It also derives one tile width
 * and height from the default display and the safe-area settings. Every image with negative order
 * is folded into a single top item that becomes a carousel, while the remaining images map one per
 * position onto picture or web view holders. Subclasses add bindItem and getSpanCount and read the
 * shared sizes and list.
 */
package app.ui.content;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.screens.HeroImagesFragment;
import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.AppCache;
import com.vallera.podifi.android.client.whitelabel.lib.utils.HeroImageUtils;
import com.vallera.podifi.android.client.whitelabel.lib.utils.HeroImagesAdapter;
import com.vallera.podifi.android.client.whitelabel.lib.utils.PagerAutoScroller;
import com.vallera.podifi.android.client.whitelabel.lib.utils.SafeAreaInsets;
import com.vallera.podifi.android.client.whitelabel.lib.utils.StringUtils;
import com.vallera.podifi.android.client.whitelabel.lib.utils.UiHelper;
import com.vallera.podifi.android.sdk.model.HeroImage;
import com.vallera.podifi.android.sdk.model.HeroImageSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public abstract class HeroImageAdapter {
	/**
	 * Held weakly so the adapter does not keep a destroyed fragment alive; binding code re-reads
	 * it and falls back to the context when it is null.
	 */
	public final WeakReference<HeroImagesFragment> fragmentRef;
	public final LayoutInflater inflater;
    public final AppCache appCache;
    public Context context;
    public String imageBaseUrl;
    public ArrayList placeholders;
	public List<HeroImage> heroImages;
	public PagerAutoScroller autoScroller;
	public HeroImagesAdapter carouselAdapter;
	/**
	 * Pixel size of one full-width tile, set by getDisplayMetrics; both stay 0 when no window
	 * manager is found.
	 */
	public int itemHeight;
	public int itemWidth;
    public ViewPager2 pager;
    // images shown by the carousel pager, kept to rebuild it only when their number changes
    public final List<HeroImage> carouselImages = new ArrayList<>();

	public HeroImageAdapter(HeroImagesFragment hostFragment, final LayoutInflater layoutInflater,
	                           RecyclerView.Adapter<?> adapter, AppCache appCache, Context context,
							   String imageBaseUrl, List<HeroImage> heroImageList) {
		super();
		this.fragmentRef = new WeakReference<>(hostFragment);
		this.inflater = layoutInflater;
        this.appCache = appCache;
        this.context = context;
        this.imageBaseUrl = imageBaseUrl;

        WindowManager wm = (WindowManager) layoutInflater.getContext().getSystemService(Context.WINDOW_SERVICE);
		if(null != wm){
			Display display = wm.getDefaultDisplay();
			// getDisplayMetrics reads appCache and context, so both must be assigned before this call;
			// heroImages and placeholders are not set yet.
			getDisplayMetrics(display);
		}
        this.heroImages = heroImageList;
		this.placeholders = new ArrayList<>();
	}

    public abstract void bindItem(HeroImageViewHolder holder, int position, List<HeroImage> heroImages, View.OnClickListener clickListener, boolean shouldSubtractHeader);

    public abstract int getSpanCount(int position);

    /**
     * An empty or missing colour resets the container to transparent, which also clears a colour
     * from a recycled holder. Color.parseColor throws IllegalArgumentException on a malformed
     * value such as "#12".
     */
    public final void applyBackground(StandardImageViewHolder viewHolder, HeroImageSettings settings) {
        if (settings != null && settings.getBackgroundColour() != null && !settings.getBackgroundColour().isEmpty()) {
            int colorInt = Color.parseColor(settings.getBackgroundColour());
            viewHolder.container.setBackgroundColor(colorInt);
        } else {
            viewHolder.container.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Images with negative order all share one item. E.g. 5 images with 2 negative give 5 - 2 + 1
     * = 4 items, and 3 images that are all negative give 1. With none negative the list size is
     * returned, so an empty list gives 0.
     */
    public int getItemCount(List<HeroImage> heroImages) {
        int size = heroImages.size();
        ArrayList negatives = (ArrayList) HeroImageUtils.filterNegativeOrder(heroImages);
        int negativeSize = negatives.size();
        if (negativeSize == 0)
            return size;

        if (size == 1 || size == negativeSize)
            return 1;

        return size - negativeSize + 1;
    }

    // item view types: 11 top image, 13 top without a picture url, 12 standard image, 14 web view
    public int getItemViewType(int position) {
		try {
            // positions can be requested before the hero images are set, e.g. during a refresh
            if(heroImages.size() == 0) {
				Timber.i("Hero restore, defaulting to item view type top as no hero images during refresh");
				return 11;
			}

            // The first position is always a top type; createViewHolder turns either top type into
            // a carousel when any image has negative order.
            if (position == 0) {
                if (StringUtils.isImageUrl(heroImages.get(position).getImageUrl())) {
                    return 11;
                }
                return 13;
            }

            // pos counts negative-order images anywhere in the list, and the mapping below treats
            // them as the first pos entries: with 2 of them, position 1 maps to index 2 + 1 - 1 =
            // 2.
            int pos = 0;
            HeroImage previewImage = null;
            for (HeroImage image : heroImages) {
                if (image.getOrder() < 0)
                    pos++;
            }
            if (pos > 0) {
                // images with a negative order share the first item
                int newpos = pos + position - 1;
                // An index past the end leaves previewImage null, which keeps the standard type
                // 12.
                if(heroImages.size() > newpos){
                    previewImage = this.heroImages.get(newpos);
                }
            }
            else if (heroImages.size() > position) {
                previewImage = this.heroImages.get(position);
            }
            int itemType = 12;
            if (previewImage != null) {
				if (!StringUtils.isImageUrl(previewImage.getImageUrl())) {
                    itemType = 14;
                } else {
                    itemType = 12;
                }
            }
            return itemType;
        } catch (Exception e) {
			Timber.e(e, "Failed to get item view type");
            return 12;
        }
    }

    /**
     * Types 11 and 13 become a carousel when the given list has any negative order, and otherwise
     * a standard or a web view holder respectively. Type 12 is always standard, and 14 or any
     * other code gives a web view holder.
     */
    public HeroImageViewHolder createViewHolder(ViewGroup viewGroup, final int itemType, List<HeroImage> heroImages) {
		if (itemType == 11) {
            if (HeroImageUtils.hasNegativeOrder(heroImages)) {
				View v = inflater.inflate(R.layout.image_carousel, null);
                return new ImageCarouselViewHolder(v);
            } else {
				View v = inflater.inflate(R.layout.fragment_heroimages_item, null);
                return new StandardImageViewHolder(v);
            }
        } else if (itemType == 13) {
            if (HeroImageUtils.hasNegativeOrder(heroImages)) {
				View v = inflater.inflate(R.layout.image_carousel, null);
                return new ImageCarouselViewHolder(v);
            } else {
                return new WebViewHolder(UiHelper.inflateHeroWebViewItem(viewGroup, inflater));
            }
        } else if (itemType == 12) {
			View v = inflater.inflate(R.layout.fragment_heroimages_item, null);
            return new StandardImageViewHolder(v);
        } else {
            return new WebViewHolder(UiHelper.inflateHeroWebViewItem(viewGroup, inflater));
        }
    }

    /**
     * itemWidth starts at the display width, and itemHeight comes from the configured ratio
     * through UiHelper. With a safe-area inset, the inset comes off both sides and height becomes
     * width / ratio: a 1080 px display with a 20 px inset gives 1040 px wide and, at ratio 2.0,
     * 520 px high. A ratio of 0 or less gives a height of 0.
     */
    public final DisplayMetrics getDisplayMetrics(Display display) {
		DisplayMetrics metrics = new DisplayMetrics();

		display.getMetrics(metrics);

		this.itemHeight = (int) UiHelper.getWidthRatio(this.appCache.getSettings().getRatio(), display);
		this.itemWidth = metrics.widthPixels;

        SafeAreaInsets safeAreaInsets = new SafeAreaInsets(this.context, this.appCache.getSettings().getSafeArea());
        if (safeAreaInsets.hasInset) {
            this.itemWidth = this.itemWidth - (int)(safeAreaInsets.inset * 2);
            double ratio = this.appCache.getSettings().getRatio();
            this.itemHeight = (int)(ratio > 0 ? this.itemWidth / ratio : 0);
        }

		return metrics;
	}
}
