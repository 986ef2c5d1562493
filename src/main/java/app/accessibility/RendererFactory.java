package app.accessibility;

import android.content.Context;

/**
 * Makes the card renderer of a context.
 */
public final class RendererFactory {
    private RendererFactory() {
    }

    public static Object create(Context context) {
        return new CardDescriptionBinder(context, 0);
    }
}
