/*
 * Binds hero images into a RecyclerView grid where position 0 spans the full width and full
 * height, and every later row gets half of each. Sizes, the fragment reference and helpers come
 * from the HeroImageAdapter base class. bindItem maps the adapter position to an image, shifted by
 * one while info is showing. Image URLs go through the standard holder's image view, and other
 * URLs go into the holder's WebView. getSpanCount supplies the matching column span, and any
 * exception during binding is logged and stops that row's binding.
 */
package app.ui.content;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.AppCache;
import com.vallera.podifi.android.client.whitelabel.lib.ui.views.AspectRatioPointedImageView;
import com.vallera.podifi.android.client.whitelabel.lib.utils.AppUtils;
import com.vallera.podifi.android.client.whitelabel.lib.utils.HeroImageUtils;
import com.vallera.podifi.android.client.whitelabel.lib.utils.ImageLoader;
import com.vallera.podifi.android.client.whitelabel.lib.utils.StringUtils;
import com.vallera.podifi.android.client.whitelabel.lib.utils.UiHelper;
import com.vallera.podifi.android.client.whitelabel.lib.utils.WebViewClientFactory;
import com.vallera.podifi.android.sdk.model.HeroImage;

import app.screens.HeroImagesFragment;

import urls.UrlUtils;

import java.util.List;

import timber.log.Timber;

public final class HalfSpanHeroImageAdapter extends HeroImageAdapter {
    public HalfSpanHeroImageAdapter(HeroImagesFragment hostFragment, LayoutInflater inflater, RecyclerView.Adapter<?> adapter, AppCache appCache, Context context, String imageBaseUrl, List<HeroImage> images) {
        super(hostFragment, inflater, adapter, appCache, context, imageBaseUrl, images);
    }

    @Override
    public final void bindItem(HeroImageViewHolder holder, int position, List<HeroImage> images, View.OnClickListener clickListener, boolean infoShowing) {
        // With info showing, images shift by one: position 2 binds images.get(1). Position 0 gives
        // -1, which throws and is caught below.
        int imagePosition = infoShowing ? position - 1 : position;

        try {

            HeroImage image = null;
            // An index past the end leaves image null, and nothing is bound.
            if (imagePosition < images.size()) {
                image = images.get(imagePosition);
            }

            if (image != null) {
                if (StringUtils.isImageUrl(image.getImageUrl())) {
                    // The holder must match the URL test; a mismatched holder makes this cast
                    // throw, and the catch logs it.
                    StandardImageViewHolder imageHolder = ((StandardImageViewHolder) holder);

                    View container = imageHolder.container;
                    AspectRatioPointedImageView imageView = imageHolder.image;
                    UiHelper.bindHeroImage(imageView, image);
                    if (clickListener != null) {
                        container.setOnClickListener(clickListener);
                    }

                    String imagePath;
                    // Only position 0 without an info row gets full height and the full-span URL.
                    // Any other case gets half height and the half-span URL, so with itemHeight
                    // 800 the first row is 800 and the rest are 400.
                    if (infoShowing) {
                        imageView.getLayoutParams().height = itemHeight / 2;
                        imagePath = UrlUtils.toHalfSpanImageUrl(image.getImageUrl());
                    } else {

                        if (position == 0) {
                            //This is the first fullscreen image
                            imageView.getLayoutParams().height = itemHeight;
                            imagePath = UrlUtils.toFullSpanImageUrl(image.getImageUrl());
                        } else {
                            imageView.getLayoutParams().height = itemHeight / 2;
                            imagePath = UrlUtils.toHalfSpanImageUrl(image.getImageUrl());
                        }
                    }

                    HeroImageUtils.applyContentDescription(image, imageView, appCache);

                    imageView.setVisibility(View.VISIBLE);

                    // With no fragment reference, the load falls back to the inflater's context.
                    if (fragmentRef.get() != null) {
                        ImageLoader.loadUrlImageForFragment(fragmentRef.get(), ImageLoader.createGlideUrl(imageBaseUrl, imagePath), imageView);
                    } else {
                        ImageLoader.loadUrlImageFromContext(inflater.getContext(), ImageLoader.createGlideUrl(imageBaseUrl, imagePath), imageView);
                    }
                    imageHolder.scheduleLayout();

                    container.setTag(image);

                    applyBackground(imageHolder, image.getSettings());
                } else {

                    // A non-image URL expects a WebViewHolder, and the verification view is bound
                    // even when the WebView below is null.
                    WebViewHolder webViewHolder = (WebViewHolder) holder;

                    View container = webViewHolder.container;
                    WebView webView = webViewHolder.webView;
                    UiHelper.bindVerificationTouch(fragmentRef.get(), image, webViewHolder.verificationView);

                    ImageView placeholder = webViewHolder.placeholder;

                    if ((webView) != null) {

                        webView.setOnTouchListener(new SingleTouchListener());

                        // Both dimensions are halved except for position 0 with no info row. With
                        // 1080 by 800, that row is 1080 by 800 and the others are 540 by 400.
                        if (infoShowing) {
                            webView.getLayoutParams().width = itemWidth / 2;
                            webView.getLayoutParams().height = itemHeight / 2;
                        } else {
                            if (position == 0) {
                                //This is the first fullscreen
                                webView.getLayoutParams().width = itemWidth;
                                webView.getLayoutParams().height = itemHeight;
                            } else {
                                webView.getLayoutParams().width = itemWidth / 2;
                                webView.getLayoutParams().height = itemHeight / 2;
                            }
                        }

                        // The placeholder takes the WebView's size so it fills the same space; its
                        // visibility is not changed here.
                        placeholder.getLayoutParams().width = (webView.getLayoutParams().width);
                        placeholder.getLayoutParams().height = (webView.getLayoutParams().height);

                        webView.setBackgroundColor(Color.TRANSPARENT);


                        Fragment frag = fragmentRef.get();
                        // Loading needs an attached fragment, because the application is read from
                        // its activity.
                        if (frag != null && frag.isAdded()) {

                            HeroImageUtils.loadHeroImage(AppUtils.getApplication(frag.getActivity()), webView, image);
                        }

                        HeroImageUtils.applyContentDescription(image, webView, appCache);

                        // INVISIBLE keeps the WebView's laid-out space while it is not drawn, so
                        // the row keeps its size.
                        webView.setVisibility(View.INVISIBLE);

                        container.setTag(image);

                        // Each bind installs a fresh client built from this image's URL and
                        // placeholder, replacing any client from a recycled row.
                        webView.setWebViewClient(WebViewClientFactory.createWebViewClient(context, image.getImageUrl(), placeholder));
                    }
                }
            }
        } catch (Exception exception) {
            // Any failure in the steps above is logged as a warning rather than thrown.
            Timber.w(exception, "Exception while setting up viewholder", new Object[0]);
        }
    }

    /**
     * Single-pointer down, move and up return true and are consumed before the WebView sees them.
     * Events with two or more pointers return false and reach the WebView, which always includes
     * pointer down and up. Cancel and any other action are consumed.
     */
    private static final class SingleTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_DOWN:
                    return event.getPointerCount() <= 1;
                case MotionEvent.ACTION_CANCEL:
                default:
                    return true;
            }
        }
    }

    @Override
    public final int getSpanCount(int position) {
        // Position 0 uses the total span and every other position uses half, so a total of 4 gives
        // 4, 2, 2. Integer division rounds an odd total down.
        int span = context.getResources().getInteger(R.integer.hero_image_total_span);
        if (position == 0) {
            return span;
        } else {
            return span / 2;
        }
    }

}
