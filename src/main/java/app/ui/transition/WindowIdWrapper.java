package app.ui.transition;

import android.view.View;
import android.view.WindowId;

/**
 * A window given by the platform's WindowId.
 */
public final class WindowIdWrapper implements WindowIdHolder {
    public final WindowId windowId;

    public WindowIdWrapper(View view) {
        this.windowId = view.getWindowId();
    }
}
