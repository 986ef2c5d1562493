package b3;

import com.bumptech.glide.load.model.GlideUrl;

/** An image url with its request headers, loaded through Glide's {@link GlideUrl}. */
public class g_2 extends GlideUrl {

    public g_2(String url, j_2 headers) {
        super(url, headers);
    }

    /** The url as a string. */
    public String d() {
        return toStringUrl();
    }
}
