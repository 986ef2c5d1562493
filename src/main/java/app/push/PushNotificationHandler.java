/*
 * One class whose instances each do one of several unrelated jobs, picked by the kind fixed in the
 * constructor, with primary and secondary holding that job's two collaborators. The push
 * constructor pairs the application with a PushProcessor. The notification callbacks then read
 * each push bundle into a PushHolder and route it one of three ways: to NewOfferHandler, to a
 * system notification while the app is not resumed, or to an in-app dialog. Other instances do a
 * cached Gservices lookup, pick the highest-numbered registry entry per name, look up string
 * resources by name, dispatch evaluator function calls to registered handlers, bind a value in a
 * child scope, or drop a completion listener from its queue.
 */
package app.push;

import app.measurement.b0_2;
import app.measurement.ScopeBinder;
import app.measurement.d0_2;
import app.measurement.FallbackFunctionHandler;
import app.measurement.f0_2;
import app.measurement.FunctionId;
import app.measurement.GservicesCacheObserver;
import app.measurement.EvaluationChecks;
import app.measurement.GservicesCache;
import app.measurement.ValueSupplier;
import app.measurement.GservicesContext;
import app.measurement.v_2;
import app.measurement.FunctionHandler;
import app.measurement.x_2;
import app.measurement.y_2;

import android.app.Notification;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.BaseBundle;

import androidx.lifecycle.Lifecycle;

import com.urbanairship.push.notifications.NotificationArguments;
import com.urbanairship.push.notifications.NotificationProvider;

import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.podifi.android.client.whitelabel.lib.push.PushStylePayload;
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.podifi.android.client.whitelabel.lib.utils.JsonUtils;
import com.urbanairship.push.PushMessage;

import com.urbanairship.push.notifications.NotificationIdGenerator;
import com.urbanairship.push.notifications.NotificationResult;
import com.google.android.gms.tasks.Task;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;

import app.measurement.MeasurementSource;

import pushhandling.NewOfferHandler;
import pushhandling.PushAction;
import pushhandling.PushHolder;
import pushhandling.PushProcessor;
import playservices.TaskCompletionListener;
import playservices.TaskCompletionListenerQueue;

import app.measurement.EvaluationScope;
import app.measurement.EvaluatorValue;
import app.measurement.FunctionCall;

import timber.log.Timber;

import app.measurement.EntryRegistry;
import app.measurement.NumberedEntry;
import com.google.android.gms.tasks.OnCompleteListener;

public final class PushNotificationHandler implements OnCompleteListener, ScopeBinder, ValueSupplier, NotificationProvider {
    // Selects which of the merged behaviours this instance performs.
    public final int kind;
    /**
     * First collaborator; its type depends on kind, for example the application, a
     * GservicesContext, a name list, Resources, the function map or a parent scope. The
     * MeasurementSource constructor never assigns it, so it stays null there.
     */
    public Object primary;
    /**
     * Second collaborator, cast in each method to the type that method's kind expects, such as
     * PushProcessor, a lookup key, EntryRegistry or FallbackFunctionHandler.
     */
    public final Object secondary;

    /**
     * Kind 9 push setup; onCreateNotification relies on primary being the application and
     * secondary the processor built from it.
     */
    public PushNotificationHandler(WhiteLabelApplication application) {
        this.kind = 9;
        this.primary = application;
        this.secondary = new PushProcessor(application);
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 5: {
                GservicesContext source = (GservicesContext) this.primary;
                String key = (String) this.secondary;
                ContentResolver contentResolver = source.context.getContentResolver();
                String value = null;
                Object token;
                // Under the class lock, the first call creates the cache and a version token and
                // registers the observer. A later call whose invalidate flag was set clears every
                // typed cache and swaps the token.
                synchronized (GservicesCache.class) {
                    if (GservicesCache.cache == null) {
                        GservicesCache.invalidateCache.set(false);
                        GservicesCache.cache = new HashMap();
                        GservicesCache.versionToken = new Object();
                        contentResolver.registerContentObserver(GservicesCache.CONTENT_URI, true, new GservicesCacheObserver());
                    } else if (GservicesCache.invalidateCache.getAndSet(false)) {
                        GservicesCache.cache.clear();
                        GservicesCache.booleanCache.clear();
                        GservicesCache.intCache.clear();
                        GservicesCache.longCache.clear();
                        GservicesCache.floatCache.clear();
                        GservicesCache.versionToken = new Object();
                    }
                    token = GservicesCache.versionToken;
                    // containsKey also catches keys cached as null, so a key known to be absent
                    // returns null without another query.
                    if (GservicesCache.cache.containsKey(key)) {
                        key = (String) GservicesCache.cache.get(key);
                        return key != null ? key : null;
                    }
                }
                // The query runs outside the lock so that a slow provider never blocks other
                // threads waiting on GservicesCache.
                Cursor cursor = contentResolver.query(GservicesCache.CONTENT_URI, null, null, new String[]{key}, null);
                // A null cursor returns null and caches nothing, so the next call for this key
                // queries again.
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            // The value is read from the second column of the first row.
                            String string = cursor.getString(1);
                            String found = string != null && string.equals(null) ? null : string;
                            synchronized (GservicesCache.class) {
                                // The write is skipped if an invalidation swapped the token during
                                // the query, so a stale value is never cached; it is still
                                // returned to this caller.
                                if (token == GservicesCache.versionToken) {
                                    GservicesCache.cache.put(key, found);
                                }
                            }
                            value = found;
                        } else {
                            // No row means the key is cached as null, which saves later queries
                            // until the next invalidation.
                            synchronized (GservicesCache.class) {
                                if (token == GservicesCache.versionToken) {
                                    GservicesCache.cache.put(key, null);
                                }
                            }
                        }
                    } finally {
                        cursor.close();
                    }
                }
                return value;
            }
            default: {
                EntryRegistry registry = (EntryRegistry) this.secondary;
                List names = (List) this.primary;
                Objects.requireNonNull(registry);
                // Names with no matching entry are absent from the result rather than mapped to
                // null.
                Map highestByName = new HashMap();
                // Keeps the highest-numbered entry for every requested name.
                for (NumberedEntry entry : (Collection<NumberedEntry>) registry.entries.values()) {
                    String name = entry.name.value;
                    if (names.contains(name)) {
                        NumberedEntry existing = (NumberedEntry) highestByName.get(name);
                        // A missing entry counts as -1, so any entry numbered 0 or above wins
                        // first and ties keep the one seen first. For example, entries a#2, a#5
                        // and b#9 with names [a] give {a: a#5}.
                        if ((existing == null ? -1 : existing.number) < entry.number) {
                            highestByName.put(name, entry);
                        }
                    }
                }
                return highestByName;
            }
        }
    }

    @Override
    public final NotificationResult onCreateNotification(Context context, NotificationArguments notificationArguments) {
        // Read before any work so the choice between a system notification and an in-app dialog
        // reflects the state at arrival.
        boolean resumed = ((WhiteLabelApplication) this.primary).lifecycleRegistry.getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
        PushProcessor processor = (PushProcessor) this.secondary;
        Objects.requireNonNull(processor);
        PushMessage push = notificationArguments.getMessage();
        Timber.d("push actions payload: %s", push.getActionsPayload());
        Timber.d("push alert: %s", push.getAlert());
        Timber.d("push public notif: %s", push.getPublicNotificationPayload());
        Timber.d("push style: %s", push.getStylePayload());
        Timber.d("push summary: %s", push.getSummary());
        Timber.d("push bundle: %s", push.getPushBundle());
        Timber.d("push bundle action: %s", push.getPushBundle().getString("action"));
        Timber.d("push bundle screen: %s", push.getPushBundle().getString("screen"));
        String alert = push.getAlert();
        BaseBundle bundle = push.getPushBundle();
        String action = bundle.getString("action");
        String screen = bundle.getString("screen");
        String resource = bundle.getString("resource");
        String title = bundle.getString("title");
        String screenTitle = bundle.getString("screenTitle");
        String postValue = bundle.getString("post", "false");
        // parseBoolean yields true only for "true" in any letter case; a missing key falls back to
        // "false".
        boolean post = postValue != null ? Boolean.parseBoolean(postValue) : false;
        String pointsValue = bundle.getString("pointsTotal");
        // toIntOrNull turns a non-numeric value such as "12a" into null instead of throwing; the
        // same holds for badgeCount.
        Integer pointsTotal = pointsValue != null ? kotlin.text.StringsKt.toIntOrNull(pointsValue) : null;
        String siteKey = bundle.getString("siteKey");
        String badgeValue = bundle.getString("badgeCount");
        Integer badgeCount = badgeValue != null ? kotlin.text.StringsKt.toIntOrNull(badgeValue) : null;
        // Title and resource default to empty strings, while screen, action and siteKey may stay
        // null.
        if (title == null) {
            title = "";
        }
        String resourceOrEmpty = resource == null ? "" : resource;
        if (screen != null) {
            Locale locale = Locale.getDefault();
            // Screen is lower-cased with the default locale, so results can vary with the device
            // language.
            screen = screen.toLowerCase(locale);
        }
        PushStylePayload payload = JsonUtils.INSTANCE.fromJson(push.getStylePayload(), PushStylePayload.class);
        PushHolder holder = new PushHolder(screen, action, title, screenTitle, resourceOrEmpty, alert, badgeCount,
                pointsTotal, siteKey, post, false, 1, payload);
        Timber.d("push holder: %s", holder);
        String holderAction = holder.action;
        PushAction pushAction = null;
        // The action is matched against PushAction constant names ignoring case. A missing or
        // unknown action leaves pushAction null and falls through to the display branches.
        if (holderAction != null) {
            for (PushAction candidate : PushAction.values()) {
                if (candidate.name().equalsIgnoreCase(holderAction)) {
                    pushAction = candidate;
                    break;
                }
            }
        }
        Notification notification;
        // A recognised action creates no notification. The badge is updated only when badges are
        // enabled and badgeCount parsed, and any failure is logged rather than rethrown.
        if (pushAction != null) {
            Integer holderBadgeCount = holder.badgeCount;
            Timber.d("Handling new offer now");
            try {
                Timber.d("Passing to sdk for handling...");
                new NewOfferHandler(processor.application,
                        com.vallera.podifi.android.sdk.model.PushMessage.get(push), pushAction).handle();
                if (processor.application.getAppSettings().isBadgeEnabled() && holderBadgeCount != null) {
                    Timber.d("New offer prefs and badge updated successfully: %s",
                            processor.application.updateBadge(holderBadgeCount));
                }
            } catch (Exception e) {
                Timber.e(e, "Could not handle new offer event, exception", new Object[0]);
            }
            notification = null;
        } else if (!resumed) {
            NotificationHelper builder = new NotificationHelper((Context) processor.application);
            String channel = push.getExtra("com.urbanairship.notification_channel");
            notification = NotificationHelper.buildNotification(builder,
                    holder.isDialogRequired() ? PushHolder.copy(holder, null, null, true, 7167)
                            : PushHolder.copy(holder, null, null, false, 7167), channel, notificationArguments.getNotificationId());
        } else {
            // In the foreground, a live main activity shows the dialog on its UI thread; otherwise
            // the activity is started with the holder as an extra.
            Timber.d("isRunning() launching activity and showing dialog");
            PushHolder dialogHolder = PushHolder.copy(holder, null, null, true, 7167);
            Reference reference = processor.application.getMainActivityRef();
            WhiteLabelMainActivity activity = reference != null ? (WhiteLabelMainActivity) reference.get() : null;
            if (activity != null) {
                activity.runOnUiThread(() -> activity.showPushDialog(dialogHolder));
            } else {
                WhiteLabelApplication application = processor.application;
                String extraKey = WhiteLabelMainActivity.PUSH_HOLDER_EXTRA;
                Intent intent = new Intent(application, WhiteLabelMainActivity.class);
                intent.putExtra(extraKey, dialogHolder);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // NEW_TASK is needed because the start comes from the application context rather
                // than an activity; CLEAR_TOP reuses an existing main activity in the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                application.startActivity(intent);
            }
            notification = null;
        }
        NotificationResult result;
        if (notification != null) {
            result = NotificationResult.notification(notification);
        } else {
            result = null;
        }
        // Every path that builds no notification ends in NotificationResult.cancel() rather than null.
        return result == null ? NotificationResult.cancel() : result;
    }

    @Override
    public final NotificationArguments onCreateNotificationArguments(Context context, PushMessage pushMessage) {
        NotificationArguments.Builder builder = new NotificationArguments.Builder(pushMessage);
        String channel = pushMessage.getExtra("com.urbanairship.notification_channel");
        if (channel == null) {
            channel = "com.urbanairship.default";
        }
        String tag = pushMessage.getNotificationTag();
        int id = NotificationIdGenerator.nextID();
        builder.notificationChannelId = channel;
        builder.notificationTag = tag;
        builder.notificationId = id;
        return new NotificationArguments(builder);
    }

    @Override
    public final void onNotificationCreated(Context context, Notification notification, NotificationArguments notificationArguments) {
        // Only logs the result; no further handling happens after creation.
        Timber.d("Created notification: %s", notification);
    }

    @Override
    public final EvaluationScope e(EvaluatorValue value) {
        EvaluationScope scope = ((EvaluationScope) this.primary).createChild();
        scope.put((String) this.secondary, value);
        return scope;
    }

    public final String getString(String name) {
        // Looks the name up as a string resource in the package held in secondary; identifier 0
        // means not found, so null is returned.
        int identifier = ((Resources) this.primary).getIdentifier(name, "string", (String) this.secondary);
        if (identifier == 0) {
            return null;
        }
        return ((Resources) this.primary).getString(identifier);
    }

    public final EvaluatorValue evaluate(EvaluationScope scope, EvaluatorValue value) {
        // The scope is checked before anything else; values that are not function calls come back
        // unchanged.
        EvaluationChecks.checkScope(scope);
        if (value instanceof FunctionCall) {
            FunctionCall call = (FunctionCall) value;
            ArrayList args = call.arguments;
            String name = call.name;
            // A call whose name was registered goes to that handler; any other name goes to the
            // fallback in secondary.
            return (((Map) this.primary).containsKey(name) ? (FunctionHandler) ((Map) this.primary).get(name)
                    : (FallbackFunctionHandler) this.secondary).evaluate(name, scope, args);
        }
        return value;
    }

    /**
     * Keys are decimal strings of each id, for example id 42 becomes "42", matching call names in
     * evaluate. A later handler sharing an id replaces the earlier one.
     */
    public final void register(FunctionHandler handler) {
        for (FunctionId entry : handler.functionIds) {
            String id = Integer.valueOf(entry.id).toString();
            ((Map) this.primary).put(id, handler);
        }
    }

    @Override
    public final void onComplete(Task task) {
        ((TaskCompletionListenerQueue) this.secondary).listeners.remove((TaskCompletionListener) this.primary);
    }

    /**
     * Generic constructor taking secondary before primary; the String overload below takes them
     * the other way round.
     */
    public PushNotificationHandler(Object secondary, Object primary, int kind) {
        this.kind = kind;
        this.secondary = secondary;
        this.primary = primary;
    }

    public PushNotificationHandler(Object primary, String secondary, int kind) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Kind 7 keeps only the source; primary stays null.
     */
    public PushNotificationHandler(MeasurementSource source) {
        this.kind = 7;
        this.secondary = source;
    }

    /**
     * Kind 10 gets a cached thread pool and an empty map. Any other kind gets the function table,
     * where registration order decides which handler owns a shared id.
     */
    public PushNotificationHandler(int kind) {
        this.kind = kind;
        if (kind != 10) {
            this.primary = new HashMap();
            this.secondary = new FallbackFunctionHandler();
            register(new v_2());
            register(new x_2());
            register(new y_2(0));
            register(new b0_2());
            register(new y_2(1));
            register(new d0_2());
            register(new f0_2());
            return;
        }
        this.primary = Executors.newCachedThreadPool();
        this.secondary = new HashMap();
    }

    /**
     * Kind 2 takes the package name from a resource known to exist, so getString searches the same
     * package as those resources.
     */
    public PushNotificationHandler(Context context) {
        this.kind = 2;
        Objects.requireNonNull(context, "null reference");
        Resources resources = context.getResources();
        this.primary = resources;
        this.secondary = resources.getResourcePackageName(R.string.common_google_play_services_unknown_issue);
    }

    /**
     * Kind 0 keeps unmodifiable views, so callers cannot change the lists through this object,
     * though changes to the source lists still show through.
     */
    public PushNotificationHandler(List first, List second) {
        this.kind = 0;
        this.primary = Collections.unmodifiableList(first);
        this.secondary = Collections.unmodifiableList(second);
    }
}
