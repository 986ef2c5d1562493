package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.AppCache;
import com.vallera.podifi.android.sdk.model.HeroImage;
import app.screens.HeroImagesFragment;
import urls.UrlUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The adapter used to manage items in a list of {@link com.vallera.podifi.android.sdk.model.HeroImage}s.
 */
public final class HeroImagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** The data to display in the list. */
    public final List<HeroImage> heroImages;

    /** The click listener to set up for items. */
    public final View.OnClickListener itemClickListener;

    /** Used to inflate layouts for list items. */
    public final LayoutInflater inflater;

    /** A weak reference to the fragment displaying the list. */
    public final WeakReference<HeroImagesFragment> fragmentRef;

    /**
     * Applied both as the image resize target and as WebView layout params, so it is in pixels.
     */
    public final int height;

    public final int width;

    /** Passed on to {@link HeroImageUtils} when binding items. */
    public final AppCache imageLoadOptions;

    /**
     * Passed to createGlideUrl together with the normalized image URL.
     */
    public final String imageUrlPrefix;

    /**
     * Creates a new adapter to use for the given fragment. The given click listener will be set up
     * for the items.
     *
     * @param fragment The fragment displaying the list.
     * @param data The list of hero image to display.
     * @param itemClickListener A click listener to set up for items.
     * @param imageUrlPrefix The prefix used when building image urls.
     */
    public HeroImagesAdapter(
            final Context context,
            final HeroImagesFragment fragment,
            final List<HeroImage> data,
            final int height,
            final int width,
            final View.OnClickListener itemClickListener,
            final String imageUrlPrefix,
            final AppCache imageLoadOptions) {

        fragmentRef = new WeakReference<>(fragment);
        inflater = LayoutInflater.from(context);
        this.itemClickListener = itemClickListener;
        heroImages = data;
        this.height = height;
        this.width = width;
        this.imageUrlPrefix = imageUrlPrefix;
        this.imageLoadOptions = imageLoadOptions;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final HeroImage heroImage = heroImages.get(position);

        // May be null once the fragment is collected. The web content is then not loaded, but the
        // view is still set up.
        final HeroImagesFragment fragment = fragmentRef.get();

        // This must match the test in onCreateViewHolder, or the cast below fails.
        if (StringUtils.isImageUrl(heroImage.getImageUrl())) {
            ImageItemViewHolder viewHolder = ((ImageItemViewHolder) holder);

            if(this.itemClickListener != null) {
                viewHolder.itemView.setOnClickListener(this.itemClickListener);
            }

            ImageLoader.loadUrlImageForFragmentResized(
                    fragment,
                    ImageLoader.createGlideUrl(imageUrlPrefix, UrlUtils.normalize(heroImage.getImageUrl())),
                    this.width,
                    this.height,
                    viewHolder.imageView);

            viewHolder.itemView.setTag(heroImage);
            HeroImageUtils.applyContentDescription(heroImage, viewHolder.itemView, imageLoadOptions);
            // Set after applyContentDescription, so the screen name replaces that description.
            if(heroImage.getScreen() != null) {
                viewHolder.itemView.setContentDescription(heroImage.getScreen().name());
            }
            HeroItemViews.bindHeroImage(viewHolder.imageView, heroImage);
        } else {
            WebViewItemViewHolder viewHolder = ((WebViewItemViewHolder) holder);
            viewHolder.itemView.setTag(heroImage);
            // Set even when null, unlike the image branch, which leaves any earlier listener in
            // place.
            viewHolder.itemView.setOnClickListener(this.itemClickListener);

            final WebView webView = viewHolder.webView;
            final ImageView verificationImageView = viewHolder.verificationImageView;
            final View verificationView = viewHolder.verificationView;
            if(verificationView!=null) {
                UiHelper.bindVerificationTouch(fragment,heroImage,verificationView);
            }

            if(webView != null) {
                webView.setOnTouchListener(WebViewTouchListener.INSTANCE);
                webView.getLayoutParams().width = this.width;
                webView.getLayoutParams().height = this.height;
                // The verification image is sized to match the web view exactly.
                verificationImageView.getLayoutParams().width = webView.getLayoutParams().width;
                verificationImageView.getLayoutParams().height = webView.getLayoutParams().height;
                // 0 is fully transparent.
                webView.setBackgroundColor(0);

                // Loading needs the fragment's context, which requires the fragment to be
                // attached.
                if(fragment != null  && fragment.isAdded()) {
                    HeroImageUtils.loadHeroImage(
                            AppUtils.getApplication(fragment.getContext()),
                            webView,
                            heroImage);
                }

                HeroImageUtils.applyContentDescription(heroImage, webView, imageLoadOptions);

                webView.setVisibility(View.VISIBLE);


                webView.setWebViewClient(WebViewClientFactory.createWebViewClient(
                        viewHolder.itemView.getContext(),
                        heroImage.getImageUrl(),
                        verificationImageView));
            }
        }
    }

    /** Each position is its own view type, so onCreateViewHolder can look up the item. */
    @Override
    public int getItemViewType(final int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return heroImages != null ? heroImages.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is the position (see getItemViewType), so the item can be looked up here.
        final HeroImage heroImage = heroImages.get(viewType);
        if(StringUtils.isImageUrl(heroImage.getImageUrl())) {
            final View fragmentView = inflater.inflate(
                    R.layout.fragment_heroimages_item_1fullsize_item1_scroller_item,
                    parent,
                    false);

            return new ImageItemViewHolder(fragmentView);
        } else {
            final View fragmentView = HeroItemViews.inflateWebViewItem(parent, inflater);

            return new WebViewItemViewHolder(fragmentView);
        }
    }

}
