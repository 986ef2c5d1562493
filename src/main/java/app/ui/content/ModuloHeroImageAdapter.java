/*
 * Binds hero images into a RecyclerView grid in a repeating pattern of one full-size item followed
 * by two half-size items. Sizing and span use the raw adapter position, while infoShowing only
 * shifts which image is read. Image URLs are loaded into the standard holder's image view; other
 * URLs go into the holder's WebView, which is sized, loaded and shown. getSpanCount returns spans
 * matching the sizes set in bindItem, and any exception during binding is logged.
 */
package app.ui.content;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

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
import com.vallera.podifi.android.sdk.model.HeroImage;

import app.screens.HeroImagesFragment;

import urls.UrlUtils;

import java.util.List;

import timber.log.Timber;

public final class ModuloHeroImageAdapter extends HeroImageAdapter {
    public ModuloHeroImageAdapter(HeroImagesFragment hostFragment, LayoutInflater inflater, RecyclerView.Adapter<?> adapter, AppCache appCache, Context context, String imageBaseUrl, List<HeroImage> images) {
        super(hostFragment, inflater, adapter, appCache, context, imageBaseUrl, images);
    }

    @Override
    public final void bindItem(HeroImageViewHolder holder, int position, List<HeroImage> images, View.OnClickListener clickListener, boolean infoShowing) {
        // infoShowing only moves the image index down by one here; it never changes the size. At
        // position 0 the index is -1, which throws and is caught below.
        int imagePosition = infoShowing ? position - 1 : position;

        try {

            HeroImage image = null;
            // Past the end of the list, image stays null and nothing is bound.
            if (imagePosition < images.size()) {
                image = images.get(imagePosition);
            }

            if (image != null) {
                if (StringUtils.isImageUrl(image.getImageUrl())) {
                    // The cast relies on the holder type matching the URL kind, and a mismatch
                    // ends in the catch.
                    StandardImageViewHolder imageHolder = ((StandardImageViewHolder) holder);

                    View container = imageHolder.container;
                    AspectRatioPointedImageView imageView = imageHolder.image;
                    UiHelper.bindHeroImage(imageView, image);
                    if (clickListener != null) {
                        container.setOnClickListener(clickListener);
                    }

                    // The position % 3 test makes positions 0, 3, 6 full height with the full-span
                    // URL, and positions 1, 2, 4, 5 half height with the half-span URL, so two
                    // half items follow each full one.
                    String imagePath;
                    //First and every third image is fullscreen
                    if (position % 3 == 0) {
                        imageView.getLayoutParams().height = itemHeight;
                        imagePath = UrlUtils.toFullSpanImageUrl(image.getImageUrl());
                    } else {
                        imageView.getLayoutParams().height = itemHeight / 2;
                        imagePath = UrlUtils.toHalfSpanImageUrl(image.getImageUrl());
                    }

                    HeroImageUtils.applyContentDescription(image, imageView, appCache);

                    imageView.setVisibility(View.VISIBLE);

                    // If the fragment reference is empty, the load is tied to the inflater's
                    // context.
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

                    // With no WebView, only the verification view is bound for this row.
                    if ((webView) != null) {

                        webView.setOnTouchListener(new SingleTouchListener());

                        // The same position % 3 rule sizes the WebView: with 1080 by 800, position
                        // 3 gets 1080 by 800 and position 4 gets 540 by 400.
                        if (position % 3 == 0) {
                            webView.getLayoutParams().width = itemWidth;
                            webView.getLayoutParams().height = itemHeight;
                        } else {
                            webView.getLayoutParams().width = itemWidth / 2;
                            webView.getLayoutParams().height = itemHeight / 2;
                        }

                        webView.setBackgroundColor(Color.TRANSPARENT);

                        Fragment frag = fragmentRef.get();
                        // Content is loaded only while the fragment is attached, because the
                        // application comes from its activity.
                        if (frag != null && frag.isAdded()) {

                            HeroImageUtils.loadHeroImage(AppUtils.getApplication(frag.getActivity()), webView, image);
                        }

                        HeroImageUtils.applyContentDescription(image, webView, appCache);

                        webView.setVisibility(View.VISIBLE);

                        container.setTag(image);
                    }
                }
            }
        } catch (Exception exception) {
            // Failures are logged as warnings, and binding stops where the exception was thrown.
            Timber.w(exception, "Exception while setting up viewholder", new Object[0]);
        }
    }

    /**
     * Single-pointer down, move and up are consumed, while any event with two or more pointers,
     * which always includes pointer down and up, returns false and reaches the WebView. Cancel and
     * all other actions are consumed.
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
        // Matches bindItem's sizing: with a total span of 4, positions 0 to 5 get 4, 2, 2, 4, 2,
        // 2. Position 0 already satisfies position % 3 == 0, so both branches give the full span
        // for it.
        int span = context.getResources().getInteger(R.integer.hero_image_total_span);
        if (position == 0) {
            return span; //First is a fullscreen image
        } else {
            return position % 3 == 0 ? span : span / 2; //Every third is a fullscreen image
        }
    }

}
