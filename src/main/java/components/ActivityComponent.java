package components;

import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;

import java.lang.ref.WeakReference;

/** The main activity's scope: what lives as long as the activity does hangs off it. */
public final class ActivityComponent {

    public final WeakReference<WhiteLabelMainActivity> activityRef;

    public ActivityComponent(WhiteLabelMainActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }
}
