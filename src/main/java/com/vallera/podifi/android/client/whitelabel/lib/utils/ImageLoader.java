/*
 * Wraps Glide to load drawable resources, URL images and the blurred welcome hero image into image
 * views or custom targets, and to download a URL to a file. Most public entry points take a
 * Context or a Fragment. They guard that it is usable, build RequestOptions with the configured
 * HTTP timeout through createRequestOptions, and then call loadResourceImage or loadUrlImage.
 * loadUrlImage picks GIF or Drawable decoding according to StringUtils.isGifUrl. The hero path
 * reads the last shown hero URL from the user preferences and, when none is stored, saves the
 * first hero image that has a URL before loading it.
 */
package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.util.Util;
import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.podifi.android.sdk.model.HeroImage;

import java.io.File;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.Future;
import java.util.concurrent.ExecutionException;

import timber.log.Timber;

/**
 * Holds only static methods and keeps no state, so Glide's own request managers and caches are the
 * only state shared between calls.
 */
public final class ImageLoader {

    /*
        Downloads the given url through Glide and blocks until the downloaded file is available.
     */
    public static File downloadFile(Context context, String url) throws ExecutionException, InterruptedException {
        RequestManager requestManager = Glide.with(context);
        RequestBuilder builder = requestManager.downloadOnly().load(url);
        Future future = builder.submit();
        // Blocks the calling thread until Glide finishes. A failed download surfaces as an
        // ExecutionException, and the result is Glide's cached copy of the file.
        return (File) future.get();
    }

    /**
     * A null options, context or view only logs an error and returns, so nothing is loaded and the
     * view keeps whatever it showed before.
     */
    public static void loadResourceImage(RequestOptions requestOptions, Context context, int image, ImageView imageView) {
        if(requestOptions == null || context == null || imageView == null) {
            Timber.e("Could not load image", new Object[0]);
            return;
        }
        // The int is used as a resource id, and the image is decoded as a Drawable so that every
        // kind of drawable resource can be shown.
        Glide.with(context).as(Drawable.class).load(image).apply(requestOptions).into(imageView);
    }

    /**
     * The decoder is chosen from the request's URL string: when isGifUrl accepts it the image
     * loads as an animated GIF, and otherwise as a Drawable. Both branches apply the same options.
     */
    public static void loadUrlImage(RequestOptions requestOptions, Context context, GlideUrl imageRequest, ImageView imageView) {
        if(requestOptions == null || context == null || imageView == null) {
            Timber.e("Could not load image", new Object[0]);
            return;
        }

        RequestManager requestManager = Glide.with(context);
        if (StringUtils.isGifUrl(imageRequest.toStringUrl())) {
            requestManager.asGif().load(imageRequest).apply(requestOptions).into(imageView);
        } else {
            requestManager.as(Drawable.class).load(imageRequest).apply(requestOptions).into(imageView);
        }
    }

    /**
     * Does nothing when the application or its preferences are null. When no hero URL is stored
     * and no cached hero image has a URL, the view is also left unchanged.
     */
    public static void loadHeroImage(WhiteLabelApplication whiteLabelApplication, ImageView imageView) {
        if (whiteLabelApplication != null && whiteLabelApplication.userPrefs != null) {
            // Zero stays as the blur setting whenever the resources are null or reading them
            // throws.
            int blurRadius = 0;
            int blurSampling = 0;
            String lastShownHeroImage = whiteLabelApplication.userPrefs.preferences
                    .getString(AppPreferences.lastWelcomeImageShown, null);
            if (StringUtils.isEmpty(lastShownHeroImage)) {
                // Falls back to the first hero image that has a url
                Iterator<HeroImage> iterator = whiteLabelApplication.appCache.getHeroImages().iterator();
                while (iterator.hasNext()) {
                    String imageUrl = iterator.next().getImageUrl();
                    if (!StringUtils.isEmpty(imageUrl)) {
                        // Saving the chosen URL means later calls read it straight from
                        // preferences and show the same image, instead of searching the cache
                        // again.
                        whiteLabelApplication.userPrefs.setLastWelcomeImageShown(imageUrl);
                        lastShownHeroImage = imageUrl;
                        break;
                    }
                }
            }


            if (!StringUtils.isEmpty(lastShownHeroImage)) {
                try {
                    Resources resources = whiteLabelApplication.getResources();
                    if (resources != null) {
                        blurRadius = resources.getInteger(com.imocarwash.belux.R.integer.image_blur_radius);
                        blurSampling = resources.getInteger(com.imocarwash.belux.R.integer.image_blur_sampling);
                    }
                } catch (Exception ex) {
                    Timber.w(ex, "Exception found while getting blur transformation settings from config.xml",
                            new Object[0]);
                }

                // A GIF hero gets neither the blur nor a disk-cache strategy, so it plays as an
                // animation.
                if (StringUtils.isGifUrl(lastShownHeroImage)) {
                    Resources res = whiteLabelApplication.getResources();
                    RequestOptions options = createRequestOptions(res);
                    String userAgent = whiteLabelApplication.getUserAgent();
                    GlideUrl request = createGlideUrl(userAgent, lastShownHeroImage);
                    Glide.with(whiteLabelApplication).asGif().load(request).apply(options).into(imageView);
                } else {
                    String userAgent = whiteLabelApplication.getUserAgent();
                    GlideUrl request = createGlideUrl(userAgent, lastShownHeroImage);
                    BlurTransformation transform = new BlurTransformation(blurRadius, blurSampling);
                    // ALL caches both the downloaded data and the blurred result, so a later load
                    // of the same URL with the same blur can skip both the download and the
                    // transformation.
                    DiskCacheStrategy strategy = DiskCacheStrategy.ALL;

                    if (imageView != null) {
                        Resources res = whiteLabelApplication.getResources();
                        RequestOptions options = createRequestOptions(res);
                        BaseRequestOptions<RequestOptions> option = options.diskCacheStrategy(strategy);
                        // DISABLE_ANIMATION makes Glide decode a GIF as a single still frame if
                        // the server returns one anyway. The blur transformation, built from the
                        // radius and sampling read above, is then added to the options.
                        options = option.set(GifOptions.DISABLE_ANIMATION, true).transform(transform);
                        // Because isGifUrl rejected this URL above, loadUrlImage takes its
                        // Drawable branch here.
                        loadUrlImage(options, whiteLabelApplication, request, imageView);
                    } else {
                        Timber.w("Could not load image with transform", new Object[0]);
                    }
                }
            }
        }
    }

    /**
     * Neither the configured timeout nor any null checks apply here. Every url takes the same
     * request path, which decodes a GIF as an animation and any other image as a still.
     */
    public static void loadUrlImageWithOption(Context context, GlideUrl imageRequest, ImageView imageView) {
        // RESOURCE keeps only the decoded result in the disk cache and not the original download.
        Glide.with(context).load(imageRequest).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(imageView);
    }

    /**
     * A null context logs a warning and skips the load. Otherwise the timeout options come from
     * that context's resources.
     */
    public static void loadResourceImageFromContext(Context context, int image, ImageView imageView) {
        if (context != null) {
            Resources resources = context.getResources();
            RequestOptions requestOptions = createRequestOptions(resources);
            loadResourceImage(requestOptions, context, image, imageView);
        } else {
            Timber.w("Could not load image with int resourceId", new Object[0]);
        }
    }

    /**
     * Like the resource variant, but the image comes from the given URL request and goes through
     * loadUrlImage's GIF check.
     */
    public static void loadUrlImageFromContext(Context context, GlideUrl imageRequest, ImageView imageView) {
        if(context != null) {
            Resources resources = context.getResources();
            RequestOptions requestOptions = createRequestOptions(resources);
            loadUrlImage(requestOptions, context, imageRequest, imageView);
        }
        else {
            Timber.w("Could not load image with GlideUrl", new Object[0]);
        }
    }

    public static void loadResourceImageForFragment(Fragment fragment, int image, ImageView imageView) {
        // The isAdded check makes sure the fragment is attached before getResources and getContext
        // are called.
        if(fragment != null && fragment.isAdded()) {
            Resources resources = fragment.getResources();
            RequestOptions requestOptions = createRequestOptions(resources);
            Context context = fragment.getContext();
            loadResourceImage(requestOptions, context, image, imageView);
        }
        else {
            Timber.w("Could not load image with int resourceId", new Object[0]);
        }
    }

    public static void loadUrlImageForFragment(Fragment fragment, GlideUrl imageRequest, ImageView imageView) {
        if(fragment != null && fragment.isAdded()) {
            Resources resources = fragment.getResources();
            RequestOptions requestOptions = createRequestOptions(resources);
            Context context = fragment.getContext();
            loadUrlImage(requestOptions, context, imageRequest, imageView);
        }
        else {
            Timber.w("Could not load image with GlideUrl", new Object[0]);
        }
    }

    /**
     * override makes Glide decode the image at the given width and height in pixels instead of the
     * view's measured size. For example, 200 and 100 give a 200 by 100 result, scaled to fit
     * however the view displays it.
     */
    public static void loadUrlImageForFragmentResized(Fragment fragment, GlideUrl imageRequest, int width, int height, ImageView imageView) {
        if(fragment != null && fragment.isAdded()) {
            Resources resources = fragment.getResources();
            RequestOptions requestOptions = createRequestOptions(resources).override(width, height);
            Context context = fragment.getContext();
            loadUrlImage(requestOptions, context, imageRequest, imageView);
        }
        else {
            Timber.w("Could not load image with GlideUrl overriding size", new Object[0]);
        }
    }

    /**
     * Works like the resized fragment variant, but the image is delivered to a custom Target that
     * receives the loaded resource, rather than to an image view.
     */
    public static void loadUrlImageIntoTargetResized(Fragment fragment, GlideUrl imageRequest, int width, int height, Target target) {
        if(fragment.isAdded()) {
            Resources resources = fragment.getResources();
            RequestOptions requestOptions = createRequestOptions(resources).override(width, height);
            Context context = fragment.getContext();
            // getContext can return null even after the isAdded check has passed, so the load is
            // dropped with an error log.
            if(requestOptions == null || context == null) {
                Timber.e("Could not load image", new Object[0]);
                return;
            }

            RequestManager requestManager = Glide.with(context);
            if(StringUtils.isGifUrl(imageRequest.toStringUrl())) {
                RequestBuilder builder = requestManager.asGif().load(imageRequest).apply(requestOptions);
                builder.into(target);
            }
            else {
                RequestBuilder builder = requestManager.as(Drawable.class).load(imageRequest).apply(requestOptions);
                builder.into(target);
            }
        }
        else {
            Timber.w("Could not load image with GlideUrl overriding size", new Object[0]);
        }
    }

    /**
     * Always decodes to a Bitmap, without checking for a GIF and without the configured timeout.
     */
    public static void loadUrlImageIntoTarget(Fragment fragment, GlideUrl imageRequest, Target target) {
        RequestManagerRetriever retriever = Glide.get(fragment.getContext()).getRequestManagerRetriever();
        // Throws a NullPointerException with this message when the fragment is not attached.
        Objects.requireNonNull(fragment.getContext(),
                "You cannot start a load on a fragment before it is attached or after it is destroyed");
        RequestManager requestManager;
        // On a background thread the request is tied to the application context, so it is not
        // paused or cleared with the fragment. On the main thread it follows the fragment's
        // lifecycle.
        if (Util.isOnBackgroundThread()) {
            requestManager = retriever.get(fragment.getContext().getApplicationContext());
        } else {
            requestManager = retriever.get(fragment);
        }
        RequestBuilder builder = requestManager.asBitmap().load(imageRequest);
        builder.into(target);
    }

    /**
     * Returns a new options object on every call, so callers that add override or a transform do
     * not affect each other. HttpGlideUrlLoader.TIMEOUT is in milliseconds, so the integer
     * resource is read as milliseconds.
     */
    public static RequestOptions createRequestOptions(Resources resources) {
        BaseRequestOptions<RequestOptions> requestOptions = new RequestOptions();
        int timeout = resources.getInteger(R.integer.glide_request_timeout);
        Option<Integer> timeoutOption = HttpGlideUrlLoader.TIMEOUT;
        return requestOptions.set(timeoutOption, timeout);
    }

    /**
     * The User-Agent header is set only when the given agent is non-empty. An empty or null agent
     * builds the URL without custom headers.
     */
    public static GlideUrl createGlideUrl(String userAgent, String url) {
        try {
            if(!StringUtils.isEmpty(userAgent)) {
                LazyHeaders.Builder builder = new LazyHeaders.Builder();
                builder.setHeader("User-Agent", userAgent);
                LazyHeaders headers = builder.build();
                return new GlideUrl(url, headers);
            }
            else {
                LazyHeaders headers = new LazyHeaders.Builder().build();
                return new GlideUrl(url, headers);
            }
        }
        catch (Exception ex) {
            Timber.w(ex, "Exception found when getting user agent string from WebView", new Object[0]);
            LazyHeaders headers = new LazyHeaders.Builder().build();
            return new GlideUrl(url, headers);
        }
    }
}
