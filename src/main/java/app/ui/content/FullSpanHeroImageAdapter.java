/*
 * Binds hero images into a RecyclerView grid where position 0 spans the full width and every later
 * row spans half, using sizes, references and helpers from the HeroImageAdapter base class.
 * bindItem maps the adapter position to an image, shifted by one while info is showing. It then
 * follows one of two paths: an image URL is sized and loaded into the standard holder's image
 * view, and any other URL is shown in the holder's WebView over a placeholder of the same size.
 * getSpanCount gives the grid a matching span for each position. Any exception during binding is
 * logged, and binding stops at that step.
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

public final class FullSpanHeroImageAdapter extends HeroImageAdapter {
    public FullSpanHeroImageAdapter(HeroImagesFragment hostFragment, LayoutInflater inflater, RecyclerView.Adapter<?> adapter, AppCache appCache, Context context, String imageBaseUrl, List<HeroImage> images) {
        super(hostFragment, inflater, adapter, appCache, context, imageBaseUrl, images);
    }

    @Override
    public final void bindItem(HeroImageViewHolder holder, int position, List<HeroImage> images, View.OnClickListener clickListener, boolean infoShowing) {
        // While info is showing, position 0 belongs to the info row, so images are offset by one:
        // position 3 binds images.get(2). Only the upper bound is checked below, so an index of -1
        // throws and ends in the catch block.
        int imagePosition = infoShowing ? position - 1 : position;

        try {

            HeroImage image = null;
            // An index at or past the end leaves image null, and the row is left as it was.
            if (imagePosition < images.size()) {
                image = images.get(imagePosition);
            }

            if (image != null) {
                if (StringUtils.isImageUrl(image.getImageUrl())) {
                    // The holder's type must match this URL test. The cast throws
                    // ClassCastException, which is caught below, if an image URL reaches a
                    // WebViewHolder or the reverse.
                    StandardImageViewHolder imageHolder = ((StandardImageViewHolder) holder);

                    View container = imageHolder.container;
                    AspectRatioPointedImageView imageView = imageHolder.image;
                    UiHelper.bindHeroImage(imageView, image);
                    if (clickListener != null) {
                        container.setOnClickListener(clickListener);
                    }

                    String imagePath;
                    // Every case here keeps the full itemHeight, and only the requested URL
                    // variant changes. Position 0 with no info row gets the full-span URL, and
                    // every other row gets the half-span URL.
                    if (infoShowing) {
                        imageView.getLayoutParams().height = itemHeight;
                        imagePath = UrlUtils.toHalfSpanImageUrl(image.getImageUrl());
                    } else {

                        if (position == 0) {
                            //This is the first fullscreen image
                            imageView.getLayoutParams().height = itemHeight;
                            imagePath = UrlUtils.toFullSpanImageUrl(image.getImageUrl());
                        } else {
                            imageView.getLayoutParams().height = itemHeight;
                            imagePath = UrlUtils.toHalfSpanImageUrl(image.getImageUrl());
                        }
                    }

                    HeroImageUtils.applyContentDescription(image, imageView, appCache);

                    imageView.setVisibility(View.VISIBLE);

                    // When the fragment reference is empty, the load is tied to the inflater's
                    // context instead of the fragment.
                    if (fragmentRef.get() != null) {
                        ImageLoader.loadUrlImageForFragment(fragmentRef.get(), ImageLoader.createGlideUrl(imageBaseUrl, imagePath), imageView);
                    } else {
                        ImageLoader.loadUrlImageFromContext(inflater.getContext(), ImageLoader.createGlideUrl(imageBaseUrl, imagePath), imageView);
                    }
                    imageHolder.scheduleLayout();

                    container.setTag(image);

                    applyBackground(imageHolder, image.getSettings());

                } else {

                    WebViewHolder webViewHolder = (WebViewHolder) holder;

                    View container = webViewHolder.container;
                    WebView webView = webViewHolder.webView;
                    UiHelper.bindVerificationTouch(fragmentRef.get(), image, webViewHolder.verificationView);

                    ImageView placeholder = webViewHolder.placeholder;

                    // The placeholder is made visible on every bind, so a recycled row starts with
                    // it shown again.
                    placeholder.setVisibility(View.VISIBLE);

                    if ((webView) != null) {

                        webView.setOnTouchListener(new SingleTouchListener());


                        // Width is halved for every row except position 0 with no info row. With
                        // an itemWidth of 1080, the first row gets 1080 and the rest get 540;
                        // height is itemHeight in all three cases.
                        if (infoShowing) {
                            webView.getLayoutParams().width = itemWidth / 2;
                            webView.getLayoutParams().height = itemHeight;
                        } else {
                            if (position == 0) {
                                //This is the first fullscreen
                                webView.getLayoutParams().width = itemWidth;
                                webView.getLayoutParams().height = itemHeight;
                            } else {
                                webView.getLayoutParams().width = itemWidth / 2;
                                webView.getLayoutParams().height = itemHeight;
                            }
                        }

                        // The placeholder copies the WebView's final size so the two cover the
                        // same area.
                        placeholder.getLayoutParams().width = (webView.getLayoutParams().width);
                        placeholder.getLayoutParams().height = (webView.getLayoutParams().height);

                        webView.setBackgroundColor(Color.TRANSPARENT);

                        Fragment frag = fragmentRef.get();
                        // Content is loaded only while the fragment is attached, because the
                        // application is taken from its activity. Otherwise the WebView is still
                        // sized, described and shown, but nothing new is loaded into it.
                        if (frag != null && frag.isAdded()) {

                            HeroImageUtils.loadHeroImage(AppUtils.getApplication(frag.getActivity()), webView, image);
                        }

                        HeroImageUtils.applyContentDescription(image, webView, appCache);

                        webView.setVisibility(View.VISIBLE);

                        // The client gets this image's URL and placeholder, replacing any client
                        // left on a recycled WebView.
                        webView.setWebViewClient(WebViewClientFactory.createWebViewClient(context, image.getImageUrl(), placeholder));

                        container.setTag(image);
                    }
                }
            }
        } catch (Exception exception) {
            // Failures above, including a bad cast or index, are logged as warnings, and the row
            // stays as far as binding got.
            Timber.w(exception, "Exception while setting up viewholder", new Object[0]);
        }
    }

    /**
     * Returning true consumes the event before the WebView handles it. Single-finger down, move
     * and up are consumed, while any of these with two or more pointers return false and reach the
     * WebView. ACTION_POINTER_DOWN and ACTION_POINTER_UP always carry at least two pointers, so
     * they always pass through; cancel and any other action are consumed.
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
        // Position 0 takes the whole span and every other position takes half, so with a total of
        // 4 the spans run 4, 2, 2 and two half items share a row. An odd total rounds down, so 3
        // gives 1.
        int span = context.getResources().getInteger(R.integer.hero_image_total_span);
        if (position == 0) {
            return span;
        } else {
            return span / 2;
        }
    }

}
