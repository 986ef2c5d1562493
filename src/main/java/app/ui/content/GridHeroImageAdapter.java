/*
 * Binds hero tiles in the grid style, where each position spans half of the configured total span.
 * bindItem skips an optional header and takes the hero image at the resulting index. For a picture
 * URL it loads a half-span image into a standard holder; for any other URL it sizes a web view
 * holder to half the item width and loads the hero content into it. Both paths use the sizes, base
 * URL and weak fragment reference set up by HeroImageAdapter. The holder passed in must be the
 * kind createViewHolder made for that position, and exceptions during binding are logged, leaving
 * the holder partly bound.
 */
package app.ui.content;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.screens.HeroImagesFragment;
import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.AppCache;
import com.vallera.podifi.android.client.whitelabel.lib.ui.views.AspectRatioPointedImageView;
import com.vallera.podifi.android.client.whitelabel.lib.utils.AppUtils;
import com.vallera.podifi.android.client.whitelabel.lib.utils.HeroImageUtils;
import com.vallera.podifi.android.client.whitelabel.lib.utils.ImageLoader;
import com.vallera.podifi.android.client.whitelabel.lib.utils.WebViewClientFactory;
import com.vallera.podifi.android.client.whitelabel.lib.utils.StringUtils;
import com.vallera.podifi.android.client.whitelabel.lib.utils.UiHelper;
import com.vallera.podifi.android.sdk.model.HeroImage;
import urls.UrlUtils;

import java.util.List;

import timber.log.Timber;

/**
 * The "grid" hero style: every tile spans half the grid; web view tiles get half the item width.
 */
public final class GridHeroImageAdapter extends HeroImageAdapter {
    @Override
    public void bindItem(HeroImageViewHolder holder, int position, List<HeroImage> heroImages, View.OnClickListener onClickListener, boolean hasHeader) {
        // With a header at adapter position 0, position 1 maps to image index 0, so every tile
        // shows the image for its own slot.
        if (hasHeader) {
            position--;
        }
        HeroImage currentImage = null;
        try {
            // A position past the list end leaves currentImage null and nothing is bound; e.g. 3
            // images with a header turn position 4 into index 3.
            if (position < heroImages.size()) {
                currentImage = heroImages.get(position);
            }

            if (currentImage != null) {
                // a tile whose url is no picture (a web page) is loaded in a web view instead
                if (StringUtils.isImageUrl(currentImage.getImageUrl())) {
                    // The cast relies on the view type for an item with a picture url being a standard
                    // holder; a mismatch throws and is logged below.
                    StandardImageViewHolder standardViewHolder = (StandardImageViewHolder) holder;
                    ViewGroup container = standardViewHolder.container;
                    AspectRatioPointedImageView imageView = standardViewHolder.image;

                    UiHelper.bindHeroImage(imageView, currentImage);

                    if (onClickListener != null) {
                        container.setOnClickListener(onClickListener);
                    }

                    // The URL passes through toHalfSpanImageUrl here, where the list style uses
                    // toFullSpanImageUrl; createGlideUrl then joins it with imageBaseUrl.
                    String url = UrlUtils.toHalfSpanImageUrl(currentImage.getImageUrl());

                    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                    // Height uses the full-width itemHeight even though the tile is half width.
                    layoutParams.height = itemHeight;
                    HeroImageUtils.applyContentDescription(currentImage, imageView, appCache);

                    imageView.setVisibility(View.VISIBLE);
                    if(fragmentRef.get()!=null) {
                        ImageLoader.loadUrlImageForFragment(fragmentRef.get(), ImageLoader.createGlideUrl(this.imageBaseUrl, url), imageView);
                    }else {
                        ImageLoader.loadUrlImageFromContext(inflater.getContext(), ImageLoader.createGlideUrl(this.imageBaseUrl, url),
                                imageView);
                    }
                    // Setting layoutParams.height directly does not request a layout, so
                    // scheduleLayout posts one.
                    standardViewHolder.scheduleLayout();
                    // The tag lets code that receives only the container find the HeroImage it
                    // shows.
                    container.setTag(currentImage);
                    // Falls back to transparent when no colour is set, clearing a colour left by
                    // the holder's previous image.
                    this.applyBackground(standardViewHolder, currentImage.getSettings());
                } else {
                    WebViewHolder viewHolder = (WebViewHolder) holder;
                    ViewGroup container = viewHolder.container;
                    WebView webView = viewHolder.webView;
                    ImageView placeHolder = viewHolder.placeholder;
                    UiHelper.bindVerificationTouch(fragmentRef.get(), currentImage, viewHolder.verificationView);
                    if (webView != null) {
                        webView.setOnTouchListener(new WebViewTouchListener());

                        ViewGroup.LayoutParams webViewLayoutParams = webView.getLayoutParams();
                        // Half of itemWidth matches a half-span cell: an item width of 1080 px
                        // gives a web view 540 px wide and itemHeight tall.
                        webViewLayoutParams.width = itemWidth / 2;
                        webViewLayoutParams.height = itemHeight;

                        // The placeholder takes the web view's exact size so it covers the same
                        // area.
                        placeHolder.getLayoutParams().width = webView.getLayoutParams().width;
                        placeHolder.getLayoutParams().height = webView.getLayoutParams().height;

                        webView.setBackgroundColor(Color.TRANSPARENT);

                        HeroImageUtils.applyContentDescription(currentImage, webView, appCache);

                        webView.setVisibility(View.VISIBLE);

                        Fragment fragmentInstance = fragmentRef.get();
                        // Content loads only while the fragment is attached, because its activity
                        // supplies the application; otherwise the web view is sized but gets no
                        // new content.
                        if (fragmentInstance != null && fragmentInstance.isAdded()) {
                            HeroImageUtils.loadHeroImage(AppUtils.getApplication(fragmentInstance.getActivity()),
                                    webView, currentImage);
                        }

                        webView.setWebViewClient(WebViewClientFactory.createWebViewClient(context, currentImage.getImageUrl(), placeHolder));
                        container.setTag(currentImage);
                    }
                }
            }
        } catch (Exception e) {
			Timber.w(e, "Exception while setting up viewholder");
        }
    }

    @Override
    public int getSpanCount(int position) {
        // Integer division: a total of 4 spans gives each tile 2, and an odd total such as 5 also
        // gives 2.
        return context.getResources().getInteger(R.integer.hero_image_total_span) / 2;
    }

    public GridHeroImageAdapter(HeroImagesFragment hostFragment,
									 LayoutInflater inflater, RecyclerView.Adapter<?> adapter,
									 AppCache appCache, Context context, String imageBaseUrl, List<HeroImage> heroImages) {
        super(hostFragment, inflater, adapter, appCache, context, imageBaseUrl, heroImages);
    }


    private static class WebViewTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (!view.hasFocus()) {
                view.requestFocus();
            }
            // Not consuming the touch lets the web view still handle it after focus has been
            // requested.
            return false;
        }
    }
}
