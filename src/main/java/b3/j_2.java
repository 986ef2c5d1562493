package b3;

import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.load.model.LazyHeaders;

import java.util.Map;

/** The request headers that go with an image url: Glide's {@link LazyHeaders}, built by {@link a_2}. */
public final class j_2 implements Headers {
    private final LazyHeaders headers;

    j_2(LazyHeaders headers) {
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers.getHeaders();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof j_2 && headers.equals(((j_2) o).headers);
    }

    @Override
    public int hashCode() {
        return headers.hashCode();
    }

    @Override
    public String toString() {
        return headers.toString();
    }

    /** Builds the headers; without a user agent, Glide's default one is sent. */
    public static final class a_2 {
        private final LazyHeaders.Builder builder = new LazyHeaders.Builder();

        /** Sends the given user agent instead of the default one. */
        public a_2 a(String userAgent) {
            builder.setHeader("User-Agent", userAgent);
            return this;
        }

        public j_2 b() {
            return new j_2(builder.build());
        }
    }
}
