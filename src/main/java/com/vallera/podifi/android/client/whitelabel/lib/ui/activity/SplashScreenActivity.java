package com.vallera.podifi.android.client.whitelabel.lib.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.AppCache;
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication;

import java.lang.ref.WeakReference;

import app.messages.ServerSyncListener;

/**
 * The launcher. It waits until the channel's configuration is known (stored from an earlier
 * start, or brought by the SDK's first sync) and then hands on to the main activity with the
 * intent it was started with (a deep link or search stays with it). The application recreates it
 * when a sync arrives without configuration; the new instance asks the SDK to sync again.
 */
public class SplashScreenActivity extends AppCompatActivity {

    /** Pause before asking the server again after a sync that brought no configuration. */
    private static final long RETRY_DELAY_MS = 3000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean handedOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        final WhiteLabelApplication application = (WhiteLabelApplication) getApplication();
        application.splashActivityRef = new WeakReference<>(this);
        if (application.appCache.hasConfiguration()) {
            handOn();
            return;
        }
        application.appCache.addConfigurationListener(new ConfigurationWaiter(this));
        // The SDK syncs once by itself at start; a recreated splash asks again after a pause.
        if (getIntent().getBooleanExtra(EXTRA_RETRY, false)) {
            handler.postDelayed(() -> sync(application), RETRY_DELAY_MS);
        }
    }

    @Override
    public void recreate() {
        getIntent().putExtra(EXTRA_RETRY, true);
        super.recreate();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        WhiteLabelApplication application = (WhiteLabelApplication) getApplication();
        if (application.splashActivityRef != null && application.splashActivityRef.get() == this) {
            application.splashActivityRef = null;
        }
        super.onDestroy();
    }

    private void sync(WhiteLabelApplication application) {
        if (!isFinishing() && !application.appCache.hasConfiguration()) {
            application.sdk.syncWithServer(new ServerSyncListener(application));
        }
    }

    final void handOn() {
        if (handedOn || isFinishing()) {
            return;
        }
        handedOn = true;
        Intent main = new Intent(this, WhiteLabelMainActivity.class);
        Intent start = getIntent();
        main.setAction(start.getAction());
        main.setData(start.getData());
        if (start.getExtras() != null) {
            main.putExtras(start.getExtras());
        }
        main.removeExtra(EXTRA_RETRY);
        startActivity(main);
        finish();
    }

    private static final String EXTRA_RETRY = SplashScreenActivity.class.getName() + ".retry";

    /** Hands on once the configuration arrives; holds the splash weakly. */
    static final class ConfigurationWaiter implements AppCache.ConfigurationListener {

        final WeakReference<SplashScreenActivity> activityRef;

        ConfigurationWaiter(SplashScreenActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onConfigurationLoaded() {
            SplashScreenActivity activity = activityRef.get();
            if (activity != null) {
                activity.runOnUiThread(activity::handOn);
            }
        }
    }
}
