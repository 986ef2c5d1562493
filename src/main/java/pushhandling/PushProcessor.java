package pushhandling;

import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication;

/**
 * What the push handler works on: the application, for its state, settings and main activity.
 */
public final class PushProcessor {
    public final WhiteLabelApplication application;

    public PushProcessor(WhiteLabelApplication application) {
        this.application = application;
    }
}
