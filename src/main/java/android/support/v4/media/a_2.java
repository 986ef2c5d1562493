package android.support.v4.media;

/** A string builder that starts with the given character. */
public final class a_2 {
    private a_2() {
    }

    public static StringBuilder h(char first) {
        StringBuilder builder = new StringBuilder();
        builder.append(first);
        return builder;
    }
}
