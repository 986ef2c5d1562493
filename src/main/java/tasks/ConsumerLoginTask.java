/*
 * Callback for the site load. Given the sites, it opens the favourite-site chooser on the main
 * activity unless the consumer's "site" attribute already holds a value. The activity is held
 * through a WeakReference, so a callback that arrives after the activity has gone does nothing.
 */
package tasks;

import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.podifi.android.sdk.model.Consumer;
import com.vallera.podifi.android.sdk.model.Site;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * After start-up with a signed-in consumer: once the sites are known, a consumer who has not
 * chosen a favourite site yet is asked to choose one.
 */
public final class ConsumerLoginTask implements WhiteLabelApplication.SitesCallback {

    public final WeakReference<WhiteLabelMainActivity> activityRef;
    public final Consumer consumer;

    public ConsumerLoginTask(WhiteLabelMainActivity activity, Consumer consumer) {
        this.activityRef = new WeakReference<>(activity);
        this.consumer = consumer;
    }

    @Override
    public final void onSitesLoaded(List<Site> sites) {
        WhiteLabelMainActivity activity = activityRef.get();
        // A collected or finishing activity, or a null or empty site list, ends the check before
        // the consumer is read, as there is nowhere to show the dialog or nothing to choose.
        if (activity == null || activity.isFinishing() || sites == null || sites.isEmpty()) {
            return;
        }
        Map<String, String> attributes = consumer.getAttributes();
        String favourite = attributes == null ? null : attributes.get("site");
        if (favourite != null && !favourite.isEmpty()) {
            return;
        }
        // The dialog gets its own copy, so later changes to the caller's list do not reach it.
        activity.getNavigator().showChooseFavoriteSiteDialog(activity, new ArrayList<>(sites));
    }
}
