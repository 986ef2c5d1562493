/*
 * Builds and posts Android notifications for beacons, and also acts as a task success listener, a
 * SessionManager provider, an analytics event forwarder and an APDU status-word reader, with kind
 * and target choosing the role. createBeaconNotification turns a Beacon into a ScreenResource and
 * passes it to buildNotification. buildNotification applies a big-picture or big-text style and a
 * content intent that opens WhiteLabelMainActivity. postNotification then hands the result to the
 * NotificationManager. The building and posting methods cast target to Context.
 */
package app.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.firebase.perf.session.SessionManager;
import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.podifi.android.client.whitelabel.lib.utils.AppUtils;
import com.vallera.podifi.android.client.whitelabel.lib.utils.StringUtils;
import com.vallera.podifi.android.sdk.model.Beacon;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import analytics.EventLogger;
import analyticsevents.EventReceiver;
import inject.InstanceProvider;
import model.ScreenResource;
import notifications.NotificationIds;
import tasks.SuccessListener;
import tasks.TaskCallback;

import timber.log.Timber;

/**
 * One class serving several roles picked by kind. Each method casts target to the type its role
 * needs (Context, TaskCallback, EventLogger, String, byte[]), so calling it on an instance of
 * another kind throws ClassCastException.
 */
public final class NotificationHelper implements SuccessListener, InstanceProvider, EventReceiver {
    // Which role this instance serves; decides how target is interpreted
    public final int kind;
    /**
     * Set once per constructor; for kind 7 it holds a private copy of the response bytes,
     * otherwise the object passed in.
     */
    public final Object target;


    public NotificationHelper(Context context) {
        this.kind = 5;
        this.target = context;
    }

    public NotificationHelper(WhiteLabelApplication app) {
        this.kind = 6;
        this.target = app;
    }

    /**
     * Takes kind as given, with no check against the target's type; kind 8, which toString
     * handles, can only be set through this constructor.
     */
    public NotificationHelper(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public NotificationHelper(TaskCallback callback) {
        this.kind = 2;
        this.target = callback;
    }

    /**
     * Rejecting fewer than two bytes lets getStatusWord read the last two bytes, and copying the
     * array keeps later changes by the caller out of the stored response.
     */
    public NotificationHelper(byte[] responseData) {
        this.kind = 7;
        if (responseData.length < 2) {
            throw new IllegalArgumentException("Invalid APDU response data");
        }
        this.target = Arrays.copyOf(responseData, responseData.length);
    }

    public final Notification createBeaconNotification(Beacon beacon) {
        // Copies the beacon's fields into a ScreenResource, so the notification text and the tap
        // intent's extra carry the same data.
        ScreenResource beaconResource = new ScreenResource(beacon.getScreen(), beacon.getAction(), beacon.getTitle(), beacon.getScreenTitle(), beacon.getResource(), beacon.getMessage(), beacon.getSiteKey(), beacon.isPost(), 3, 5120);

        // The default-title string resource is passed as the channel id; target must be a Context.
        return buildNotification(this, beaconResource, StringUtils.getString((Context) target, R.string.EE_CHECK_BEACON_DEFAULT_TITLE), NotificationIds.next());
    }

    /**
     * Title and message become the collapsed text, a style is chosen, and a tap opens
     * WhiteLabelMainActivity with screenResource as an extra; notificationId serves only as the
     * PendingIntent request code, not as the id the notification is posted under.
     */
    public static Notification buildNotification(NotificationHelper helper, ScreenResource screenResource, String channelId, int notificationId) {
        Notification notification;

        // Use the default notification channel when none is given
        NotificationCompat.Builder builder = new NotificationCompat.Builder((Context) helper.target, channelId == null ? "com.urbanairship.default" : channelId);
        builder.setSmallIcon(R.drawable.ic_stat_notify_podifi);
        builder.setContentTitle(screenResource.title);
        builder.setContentText(screenResource.message);
        // DEFAULT_ALL asks for the default sound, vibration and lights.
        builder.setDefaults(NotificationCompat.DEFAULT_ALL);

        // Any exception from the picture path, not only the IOException that addBigPictureStyle
        // handles itself, falls back to big text, so a bad payload still yields a styled
        // notification.
        try {
            if (screenResource.hasBigPicture()) {
                helper.addBigPictureStyle(screenResource.message, screenResource.payload == null ? null : screenResource.payload.getBigPicture(), builder);
            } else {
                helper.addBigTextStyle(screenResource.message, builder);
            }
        } catch (Exception ex) {
            Timber.w(ex, "Exception when processing big picture style");
            helper.addBigTextStyle(screenResource.message, builder);
        }

        Intent intent = new Intent((Context) helper.target, WhiteLabelMainActivity.class);
        intent.putExtra(WhiteLabelMainActivity.PUSH_HOLDER_EXTRA, screenResource);
        ArrayList<Intent> intents = new ArrayList<>();
        intents.add(intent);

        int lastFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (AppUtils.supportsMutablePendingIntent()) {
            lastFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        if (intents.isEmpty()) {
            throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
        }
        Intent[] intentArray = intents.toArray(new Intent[0]);
        // The flags go on a copy of the first intent, so the activity starts as the root of a
        // cleared task above home while the list's own intent stays unchanged.
        intentArray[0] = new Intent(intentArray[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        // Each notification's own id is its request code, so a later one does not replace its extras.
        builder.setContentIntent(PendingIntent.getActivities((Context) helper.target, notificationId, intentArray, lastFlags, null));
        builder.setAutoCancel(true);

        notification = builder.build();

        return notification;
    }

    /**
     * Ignores result and only signals completion to the TaskCallback target.
     */
    @Override
    public final void onSuccess(Object result) {
        ((TaskCallback) target).onComplete();
    }

    /**
     * The download blocks the calling thread until the image is read.
     */
    public final void addBigPictureStyle(String body, String imageUrl, NotificationCompat.Builder builder) {
        Bitmap bitmap;
        // The download stream is closed once decoded, or when decoding fails.
        try (InputStream in = ((URLConnection) FirebasePerfUrlConnection.instrument(new URL(imageUrl).openConnection())).getInputStream()) {
            // decodeStream returns null for data it cannot decode, and that null is passed to
            // bigPicture as is.
            bitmap = BitmapFactory.decodeStream(in);

            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.bigPicture(bitmap);

            builder.setStyle(bigPictureStyle);
        } catch (IOException e) {
            Timber.w(e, "Failed to build big picture style, falling back");
            addBigTextStyle(body, builder);
        }
    }

    /**
     * Replaces any style already on the builder with one that shows the full body text when
     * expanded.
     */
    public final void addBigTextStyle(String bodyText, NotificationCompat.Builder builder) {
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();

        bigTextStyle.bigText(bodyText);
        builder.setStyle(bigTextStyle);
    }

    /**
     * Asks the Context for the notification service and posts nothing if that is not a
     * NotificationManager.
     */
    public final void postNotification(Notification notification) {
        Object systemService = ((Context) target).getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationManager manager;
        if (systemService instanceof NotificationManager) {
            manager = (NotificationManager) systemService;
        } else {
            manager = null;
        }

        if (manager != null) {
            // The id comes from its own NotificationIds.next() call, separate from the one
            // createBeaconNotification used as the PendingIntent request code.
            int notificationId = NotificationIds.next();

            manager.notify(notificationId, notification);
        }
    }

    @Override
    public final Object get() {
        // Returns the Firebase Performance SessionManager singleton, failing with
        // NullPointerException rather than returning null.
        SessionManager instance = SessionManager.getInstance();
        Objects.requireNonNull(instance, "Cannot return null from a non-@Nullable @Provides method");
        return instance;
    }

    @Override
    public final String toString() {
        // Only kind 8 has its own form, which wraps the String target in angle brackets: target
        // "abc" gives "<abc>".
        switch (kind) {
            case 8:
                return "<" + (String) target + ">";
            default:
                return super.toString();
        }
    }

    /**
     * Passes the bundle unchanged to the EventLogger target under fixed origin and event-name
     * strings.
     */
    @Override
    public final void onEvent(Bundle bundle) {
        ((EventLogger) target).logEvent("clx", "_ae", bundle);
    }

    // Status word taken from the last two bytes of the APDU response
    public final short getStatusWord() {
        byte[] data = (byte[]) target;
        // Example: a response ending in bytes 0x6A 0x82 gives high 0x6A00 and status word 0x6A82
        // (27266); masking with 0xff keeps a negative byte from sign-extending into the high bits.
        int high = (data[data.length - 2] & 0xff) << 8;
        return (short) (data[data.length - 1] & 0xff | high);
    }
}
