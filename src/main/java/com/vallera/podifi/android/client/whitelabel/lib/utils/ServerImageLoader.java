package com.vallera.podifi.android.client.whitelabel.lib.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.module.GlideModule;
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The one place every image load from the web passes (a Glide module, named in the manifest): an
 * image url or path, given as a string or a GlideUrl, is resolved against the server's url (a
 * server path such as "/images/hero-club.png" becomes "{sdk_server_url}images/hero-club.png") and
 * asked for with the app's user agent.
 */
public final class ServerImageLoader implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        prepend(registry, String.class, context);
        prepend(registry, GlideUrl.class, context);
    }

    private static <T> void prepend(Registry registry, Class<T> model, Context context) {
        registry.prepend(model, InputStream.class, new ModelLoaderFactory<T, InputStream>() {
            @Override
            public ModelLoader<T, InputStream> build(MultiModelLoaderFactory factory) {
                ModelLoader<GlideUrl, InputStream> web = factory.build(GlideUrl.class, InputStream.class);
                return new ModelLoader<T, InputStream>() {
                    @Override
                    public LoadData<InputStream> buildLoadData(T url, int width, int height, Options options) {
                        WhiteLabelApplication app = AppUtils.getApplication(context);
                        return web.buildLoadData(ImageLoader.createGlideUrl(app.userAgent,
                                resolve(app.getImageBaseUrl(), url.toString())), width, height, options);
                    }

                    /** Paths ("/images/a.png"), scheme-relative ("//host/a.png") and http(s) urls. */
                    @Override
                    public boolean handles(T url) {
                        return url.toString().startsWith("/") || url.toString().startsWith("http");
                    }
                };
            }

            @Override
            public void teardown() {
            }
        });
    }

    /** The url resolved against the server's url; an absolute url stays as it is. */
    private static String resolve(String serverUrl, String url) {
        try {
            return new URL(new URL(serverUrl), url).toString();
        } catch (MalformedURLException e) {
            return url;
        }
    }
}
