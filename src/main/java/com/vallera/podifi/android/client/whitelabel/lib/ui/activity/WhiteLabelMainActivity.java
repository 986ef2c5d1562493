/*
 * Runs the app's single main screen: it holds the fragment container, the bottom menu, the lower
 * and top dialog areas and the action bar, and routes search, view links and pushes to screens.
 * onCreate builds the navigator, the resource forwarder and the dialog manager, replaces the
 * bottom menu fragment, picks the start screen, handles the launching intent and runs the version
 * checks. Each resume after a pause attaches the activity to the application, registers the cache
 * listener and handles a push extra. It also starts a background thread that waits for search
 * handling and then starts the permission flow. onPause undoes the attachment. The volatile
 * resumed flag gates push handling, and pendingUri carries a deep link that arrived before the app
 * was ready until checkAppVersion or a retry takes it.
 */
package com.vallera.podifi.android.client.whitelabel.lib.ui.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.SearchManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.SearchRecentSuggestions;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultRegistry;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.os.HandlerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.maps.MapsInitializer;
import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.AppCache;
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.podifi.android.client.whitelabel.lib.azure.AzureHelper;
import com.vallera.podifi.android.client.whitelabel.lib.bt.BeaconScanningService;
import com.vallera.podifi.android.client.whitelabel.lib.utils.AlertManager;
import com.vallera.podifi.android.client.whitelabel.lib.utils.AnalyticsTracker;
import com.vallera.podifi.android.client.whitelabel.lib.utils.AppIndexingForwarder;
import com.vallera.podifi.android.client.whitelabel.lib.utils.AppIndexingHelper;
import com.vallera.podifi.android.client.whitelabel.lib.utils.AppPreferences;
import com.vallera.podifi.android.client.whitelabel.lib.utils.AppUtils;
import com.vallera.podifi.android.client.whitelabel.lib.utils.ContextHelper;
import com.vallera.podifi.android.client.whitelabel.lib.utils.DelayedTask;
import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayableCard;
import com.vallera.podifi.android.client.whitelabel.lib.utils.GoogleSignInHelper;
import com.vallera.podifi.android.client.whitelabel.lib.utils.MainHandler;
import com.vallera.podifi.android.client.whitelabel.lib.utils.PermissionFlow;
import com.vallera.podifi.android.client.whitelabel.lib.utils.ScreenResourceForwarder;
import com.vallera.podifi.android.client.whitelabel.lib.utils.SearchSuggestionsProvider;
import com.vallera.podifi.android.client.whitelabel.lib.utils.StringUtils;
import com.vallera.podifi.android.client.whitelabel.lib.utils.SyncHelper;
import com.vallera.podifi.android.client.whitelabel.lib.utils.TouchDragHelper;
import com.vallera.podifi.android.client.whitelabel.lib.utils.UiHelper;
import com.vallera.podifi.android.sdk.model.AccessToken;
import com.vallera.podifi.android.sdk.model.AccessTokenType;
import com.vallera.podifi.android.sdk.model.Consumer;
import com.vallera.podifi.android.sdk.model.HeroImage;

import app.navigation.NavigatorCallbacks;
import app.navigation.WhiteLabelNavigator;
import app.screens.DismissableFragment;
import app.screens.FeedFragment;
import app.screens.HeroImagesFragment;
import app.screens.ListDialogFragment;
import app.screens.RegisterFragment;
import app.ui.bottommenu.BottomMenuController;
import app.ui.bottommenu.BottomMenuFragment;
import app.ui.bottommenu.EmptyBottomMenu;

import buffers.RingBuffer;
import components.ActivityComponent;
import location.LocationProvider;
import model.ScreenResource;
import playservices.PlayServicesChecker;
import rendering.RendererCallback;
import settings.SettingsStore;
import tasks.ConsumerLoginTask;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Implements MainActivityView, so helpers such as the Google sign-in result path can reach the
 * application, the navigator, progress and the bottom menu through this activity.
 */
public class WhiteLabelMainActivity extends BaseActivity
		implements MainActivityView, ListDialogFragment.ListenerProvider {

	/**
	 * The key is prefixed with the class name. onResume reads this extra and removes it from the
	 * intent, so one push is handled once even if the activity resumes again with the same intent.
	 */
	public static final String PUSH_HOLDER_EXTRA = WhiteLabelMainActivity.class.getName() + ".pushHolder";

	/**
	 * Posted by onResume to a fresh HandlerThread. It blocks that thread until the application
	 * reports search handling or until 10 seconds pass, then starts the permission flow on the
	 * main thread. Weak references let a finished activity and its thread be collected while it
	 * waits.
	 */
	public static final class SearchWaitRunnable implements Runnable {

		public final WeakReference<WhiteLabelMainActivity> activityRef;
		public final WeakReference<HandlerThread> threadRef;

		public SearchWaitRunnable(WhiteLabelMainActivity activity, HandlerThread handlerThread) {
			activityRef = new WeakReference<>(activity);
			threadRef = new WeakReference<>(handlerThread);
		}

		@Override
		public final void run() {
			WhiteLabelMainActivity activity = activityRef.get();
			if (activity != null) {
				try {
					// await returns on whichever comes first, the latch reaching zero or the
					// timeout; its result is ignored, so the startup flow starts in both cases. An
					// interrupt or other exception is only logged and then falls through the same
					// way.
					activity.getWhiteLabelApplication().searchLatch.await(10L, TimeUnit.SECONDS);
				} catch (Exception e) {
					Timber.e(e, "Exception when waiting for has handled search");
				}

				// startupFlow is touched only on the main thread. Quitting the HandlerThread here
				// ends its looper, since onResume posts just this one runnable to it.
				UiHelper.runOnMainThread(
						() -> {
							activity.startupFlow.start();
							HandlerThread handlerThread = threadRef.get();
							if (handlerThread != null) {
								handlerThread.quit();
							}
						});
			}
		}
	}

	/**
	 * App cache listener added in onResume and removed in onPause. It keeps the activity only
	 * weakly, so the cache does not hold a destroyed activity.
	 */
	public static final class WeakActivityListener extends AppCache.AppStateListener {

		public final WeakReference<WhiteLabelMainActivity> activityRef;

		public WeakActivityListener(WhiteLabelMainActivity activity) {
			super();
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		public final void onMyStuffUpdated() {
			final WhiteLabelApplication application = AppUtils.getApplication(activityRef.get());
			try {
				// With notifications off, the unread wallet badge grows by the change in card
				// count since the last update. For example, a last count of 3, a new count of 5
				// and a stored unread count of 1 give 5 - 3 + 1 = 3, which is shown and stored,
				// and the last count becomes 5. A negative result (last 5, now 2, unread 1 gives
				// -2) updates neither the badge nor the stored unread count, but the last count
				// still becomes 2.
				int walletCount = application.appCache.getWalletCards().size();
				if (!application.userPrefs.areNotificationsEnabled()) {
					int walletCountPushDisabled = 0;
					if (walletCount > 0) {
						int prevSize = application.userPrefs.preferences.getInt(AppPreferences.lastWalletCount, 0);
						walletCountPushDisabled = walletCount - prevSize +
								application.userPrefs.preferences.getInt(AppPreferences.unreadWalletCountPushDisabled, 0);
						if (walletCountPushDisabled >= 0) {
							application.updateUnreadWalletNoPush(walletCountPushDisabled);
						}
						application.userPrefs.setLastWalletCount(walletCount);
					} else {
						application.updateUnreadWalletNoPush(0);
						application.userPrefs.setLastWalletCount(0);
					}
					if (walletCountPushDisabled >= 0) {
						application.userPrefs.setUnreadWalletCountPushDisabled(walletCountPushDisabled);
					}
				} else {
					// Timber.tag applies only to the next log call, so the tag goes with the
					// message below.
					Timber.tag("badges");
					Timber.d("Wallet not fully loaded yet. New wallet count: " + walletCount);
				}
				// The total is stored whether notifications are on or off; any exception in this
				// block is only logged.
				application.userPrefs.preferences.edit().putInt(AppPreferences.totalWalletCount, walletCount).apply();
			} catch (Exception e) {
				Timber.d("Exception while trying to store wallet count after my stuff updated: " + e);
			}
		}

		@Override
		public final void onConfigurationUpdated() {
			// New configuration can change the minimum and current app versions, so the version
			// and registration checks run again.
			WhiteLabelMainActivity activity = activityRef.get();
			if (activity != null) {
				activity.checkAppVersion();
			}
		}

		@Override
		public final void onPagesUpdated() {
			WhiteLabelMainActivity activity = activityRef.get();
			WhiteLabelApplication application = AppUtils.getApplication(activity);
			if (application != null) {
				// Menu items come from the cache on each page update. An empty list hides the
				// bottom menu, and the list is still handed to the menu so it shows no stale
				// items.
				List<HeroImage> heroImages = application.appCache.menuItems();
				if (heroImages.isEmpty()) {
					activity.hideBottomMenu();
				}
				activity.bottomMenu.setItems(heroImages);
			}
		}
	}

	public interface SessionErrorListener {
		void onWhiteLabelMainActivitySdkLogout();
		void onWhiteLabelMainActivityAzureTokenError();
	}

	public final RingBuffer ringBuffer = new RingBuffer(8);
	/**
	 * The same instance is added in onResume and removed in onPause, so removal matches the
	 * registration.
	 */
	public WhiteLabelMainActivity.WeakActivityListener cacheListener;

	public AppIndexingHelper appIndexingHelper;
	public ActivityComponent activityComponent;
	public CoordinatorLayout coordinatorLayout;
	public FragmentManager fragmentManager;
	public FrameLayout fragmentContainer;
	public ActionBar actionBar;

	/**
	 * Stays null when onCreate returns early with a debugger attached; onPause checks for that.
	 */
	public WhiteLabelApplication application;
	public BottomMenuController bottomMenu;
	public ConnectivityManager connectivityManager;

	// Helper to interact with Google Sign-In
	public GoogleSignInHelper googleSignInHandler;
	/** The external identity service's login. */
	public AzureHelper azureHelper;
	public SyncHelper syncHelper;

	public DisplayMetrics displayMetrics;
	public InputMethodManager inputMethodManager;
	/**
	 * A deep link that arrived before configuration and menu were ready. handleDeepLink sets it
	 * while retrying and clears it on timeout, and checkAppVersion takes and handles it.
	 */
	public Uri pendingUri;
	/**
	 * Set when request code 262 comes back. onPostResume then refreshes the sync helper once and
	 * clears it.
	 */
	public boolean pendingAccountUpdate;

	public FrameLayout lowerDialogContainer;
	public CardView topCardContainer;
	/**
	 * The card's layout height as read in onCreate; set only in top_dialog display mode.
	 */
	public int topCardHeight;
	public AlertManager lowerDialogManager;

	/**
	 * Created at the end of onCreate and started by SearchWaitRunnable, which onResume posts after
	 * onCreate has returned.
	 */
	public PermissionFlow startupFlow;
	public ContextHelper resourceHelper;
	public ScreenResourceForwarder screenResourceForwarder;
	public MainHandler handler;
	public WhiteLabelNavigator screenNavigator;
	public TransitionInflater transitionInflater;
	public Transition listExpandTransition;
	/**
	 * Volatile, so a write on the main thread is seen by reads on other threads. It is false from
	 * onCreate and after each onPause, and true at the end of onResume. The first-resume block in
	 * onResume and the immediate branch of handlePushWithDelay both depend on it.
	 */
	public volatile boolean resumed;
	/**
	 * When true, showUpdateIfNeeded treats registration as complete. Each pass through the
	 * first-resume block of onResume sets it back to false.
	 */
	public boolean dialogsSuppressed;

	public final FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
		@Override
		public final void onBackStackChanged() {
			Timber.v("Onback stack changed!");
			logBackStack();

			// The back stack listener only logs. The top entry is the one at count - 1, and with
			// an empty stack nothing past the count is logged.
			int stackCount = fragmentManager.getBackStackEntryCount();
			Timber.v("Backstack entry count:" + stackCount);
			if (stackCount > 0) {
				FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(stackCount - 1);
				Timber.v("Back stack entry item to onResume():" + entry.getName());
			}
		}
	};

	public final void handlePushHolder(ScreenResource pushHolder) {
		Timber.d(
				"push holder:" + pushHolder);
		// A null holder means the activity was opened without a push, so nothing is scheduled.
		if (pushHolder != null) {
			// Wait up to 5 seconds for the activity to be resumed before handling the push
			handlePushWithDelay(pushHolder, 5000L);
		}
	}

	public final boolean showUpdateIfNeeded() {
		final SettingsStore settings = application.appCache.getSettings();
		boolean needsUpdate = false;
		// The whole check is skipped, and false returned, when the identity service is configured
		// and the login mode is 2. In every other case the registration state decides.
		if (!azureHelper.isConfigured() || settings.loginMode() != 2) {
			final Consumer consumer = application.getConsumer();
			// True when a consumer's registration is not complete; false when there is no consumer.
			// It is forced to false while dialogs are suppressed.
			boolean registrationNeeded = consumer != null ? !RegisterFragment.isRegistrationComplete(consumer, settings) : false;
			// Suppressed dialogs turn registrationNeeded off, which also blocks scheduling the
			// register screen below.
			registrationNeeded &= !dialogsSuppressed;
			boolean socialRegistration = application.userPrefs.isFacebookRegistration() || application.userPrefs.isGoogleRegistration();
			boolean isSocialRegistrationNeeded = socialRegistration && registrationNeeded;
			boolean enforceAccountUpdate = application.appCache.getSettings().preferences.getBoolean("enforceAccountUpdate", false);
			boolean updateFlowResumed = false;
			// If the register screen is already in front in update-required mode, or a Facebook
			// login flow is running, the register screen is not scheduled a second time.
			Fragment center = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			if (center instanceof RegisterFragment) {
				if (RegisterFragment.Mode.UPDATE_REQUIRED == RegisterFragment.registerMode || RegisterFragment.facebookLoginFlow) {
					updateFlowResumed = true;
				}
			}

			// For example, with an incomplete consumer, the Google registration flag set and no
			// register screen in front, the register screen in update-required mode opens after 5
			// seconds and true is returned. Without a social flag, enforceAccountUpdate alone has
			// to be set for this to happen.
			if (registrationNeeded && !updateFlowResumed && (isSocialRegistrationNeeded || enforceAccountUpdate)) {
				new DelayedTask() {
					@Override
					public void run() {
						screenNavigator.showRegister(RegisterFragment.Mode.UPDATE_REQUIRED);
					}
				}.schedule(5000L);
				needsUpdate = true;
			}

			// The social registration flags also make onBackPressed swallow back on the register
			// screen. Clearing them when nothing was scheduled and no update flow is running
			// releases that.
			if (!needsUpdate && socialRegistration && !updateFlowResumed) {
				application.userPrefs.clearFacebookRegistration();
				application.userPrefs.clearGoogleRegistration();
			}
		}
		return needsUpdate;
	}

	public final void clearSearchHistory() {
		Timber.d("Clearing search history now!");
		// Removes the queries that handleIntent saved through the same suggestions provider.
		new SearchRecentSuggestions(this, SearchSuggestionsProvider.AUTHORITY, SearchSuggestionsProvider.DATABASE_MODE_QUERIES).clearHistory();
	}

	public final void handlePushWithDelay(final ScreenResource screenResource, final long delay) {
		// When resumed, the resource is forwarded and the open is logged on the main thread at
		// once.
		if (resumed) {
			UiHelper.runOnMainThread(() -> {
						screenResourceForwarder.forwardResource(screenResource);
						trackPushOpened(screenResource);
			});
		} else {
			// Otherwise 500 ms are taken from the budget and the rest goes to a PushWaitRunnable
			// on a new thread. For example, 5000 hands on 4500, and a budget of 500 still hands on
			// 0. A budget of 300 gives -200, and the push is dropped with a log line.
			long remaining = delay - 500L;
			if (remaining >= 0L) {
				Timber.d("Now handling push by forwarding to forwarding handler: waiting for resumed, remaining: %s", remaining);
				new Thread(new PushWaitRunnable(this, screenResource, remaining)).start();
			} else {
				Timber.d("Now handling push by forwarding to forwarding handler: giving up");
			}
		}
	}

	public final Transition getListExpandTransition() {
		// Inflated once and cached; later calls return the same Transition, and the inflater is
		// also created only once.
		if (listExpandTransition == null) {
			if (transitionInflater == null) {
				transitionInflater = TransitionInflater.from(this);
			}
			listExpandTransition = transitionInflater.inflateTransition(R.transition.list_expand);
		}
		return listExpandTransition;
	}

	public final ValueAnimator createHeightAnimator(int start, int end) {
		// Each animation frame writes the animated value as the top card's layout height, so
		// topCardContainer must be non-null. It is set only in top_dialog mode, and hideTopCard
		// checks it first.
		ValueAnimator animator = ValueAnimator.ofInt(start, end);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public final void onAnimationUpdate(ValueAnimator valueAnimator) {
				int value = (Integer) valueAnimator.getAnimatedValue();
				ViewGroup.LayoutParams layoutParams = topCardContainer.getLayoutParams();
				layoutParams.height = value;
				topCardContainer.setLayoutParams(layoutParams);
			}
		});
		return animator;
	}

	public final void handleDeepLink(final Uri uri, final int delay) {
		// A null link is ignored and leaves pendingUri as it was.
		if (uri == null) {
			return;
		}

		final AppCache appCache = application.appCache;
		boolean appCacheLoaded = appCache.hasConfiguration();
		boolean configLoaded = application.appCache.hasConfiguration();
		// The menu counts as ready when there are no hero images or one is already selected, so a
		// link does not open before the menu chooses its first screen.
		boolean menuReady = appCache.getHeroImages().isEmpty() || getBottomMenuOrDefault().getSelectedHero() != null;
		// Forwarding is posted to the container's queue, so it runs after the current main-thread
		// work, not inside it.
		if (fragmentContainer != null && appCacheLoaded && configLoaded && menuReady) {
			fragmentContainer.post(
					() -> screenResourceForwarder.forwardUri(uri));
		} else {
			// App hasn't started yet. Trigger again in 100 ms
			if (delay > 0) {
				// Not ready: the link is kept in pendingUri and a DeepLinkRetryRunnable gets the
				// remaining delay 100 ms later. A delay of zero or less stops retrying and drops
				// the link.
				pendingUri = uri;
				new Handler(Looper.getMainLooper()).postDelayed(
						new DeepLinkRetryRunnable(this, delay), 100L);
			} else {
				// Timeout
				pendingUri = null;
			}
		}
	}

	public final void handleIntent(Intent intent) {
		// Search intents run the query through the navigator, then save it as a recent suggestion.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			Timber.d("Search query is: " + query);
			screenNavigator.executeSearch(query);
			// The mode must match the mode the suggestions provider was set up with.
			// clearSearchHistory uses the same authority and mode.
			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, SearchSuggestionsProvider.AUTHORITY, SearchSuggestionsProvider.DATABASE_MODE_QUERIES);
			suggestions.saveRecentQuery(query, null);
		} else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			Timber.d("Processing view intent with data string:" + intent.getDataString());
			String packageName = getApplicationContext().getPackageName();
			Uri data = intent.getData();
			boolean appIndexingUri = false;
			// A host that starts with the package name counts as an app indexing link. With
			// package "p.q", the hosts "p.q" and "p.q.open" both go to the app indexing helper.
			// Any other host, a null host or null data goes to handleUri. Actions other than
			// search and view are ignored.
			if (data != null && data.getHost() != null && data.getHost().startsWith(packageName)) {
				appIndexingUri = true;
			}

			if (appIndexingUri) {
				if (appIndexingHelper != null) {
					appIndexingHelper.forwardIntent(intent);
				} else {
					Timber.w("App indexing forwarding, but cannot proceed as no app indexing helper");
				}
			} else {
				handleUri(data);
			}
		}
	}

	public final void hideBottomMenu() {
		final View bottomFragmentContainer = findViewById(R.id.bottom_fragment_container);
		// Only runs if the container exists and is not already GONE, so repeated calls do nothing.
		if (bottomFragmentContainer != null && bottomFragmentContainer.getVisibility() != View.GONE) {
			bottomFragmentContainer.setVisibility(View.GONE);
			final View fContainer = findViewById(R.id.f_container_coordinatorlayout);
			// The content container's layout params are assumed to be RelativeLayout params. Its
			// ABOVE rule is swapped for ALIGN_PARENT_BOTTOM so it fills the space the menu left;
			// showBottomMenu does the reverse.
			final RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) fContainer.getLayoutParams();
			relParams.removeRule(RelativeLayout.ABOVE);
			relParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			fContainer.setLayoutParams(relParams);
		}
	}

	public final void hideKeyboard() {
		View view = getCurrentFocus();
		// Without a focused view there is no window token to hide the keyboard from, so nothing
		// happens. A failure while hiding is only logged.
		if (view != null) {
			try {
				inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			} catch (Exception e) {
				Timber.d("Exception caught while trying to hide keyboard:" + e);
			}
		}
	}

	public final void routeToStartScreen() {
		WhiteLabelApplication application = AppUtils.getApplication(this);
		Consumer consumer = application.getConsumer();
		// Both branches show the welcome screen without the menu when there is no consumer and
		// login is required on startup, and otherwise show the menu and home. They differ only in
		// that, while the "firstRun" flag is still false, reaching home stores it as true.
		boolean isFirstRun = application.userPrefs.preferences.getBoolean("firstRun", false);
		if (!isFirstRun) {
			if (consumer == null && application.isLoginOnStartup()) {
				hideBottomMenu();
				showWelcome();
			} else {
				showBottomMenu();
				application.userPrefs.preferences.edit().putBoolean("firstRun", true).apply();
				screenNavigator.showHome(true);
			}
		} else {
			if (consumer == null && application.isLoginOnStartup()) {
				showWelcome();
				hideBottomMenu();
			} else {
				showBottomMenu();
				screenNavigator.showHome(true);
			}
		}
	}

	/**
	 * At most one of these runs: the minimum-version dialog, the forced register update, the
	 * pending URI, the update-available dialog, or the consumer login task. Each later step runs
	 * only while stepTaken is still false. Nothing happens until the app cache has loaded.
	 */
	public final void checkAppVersion() {
		if (application.appCache.hasConfiguration()) {
			boolean stepTaken = false;
			SettingsStore settings = application.appCache.getSettings();
			// An installed version below "appVersionMinimum" hides the menu and shows the blocking
			// update dialog. No later step runs after that.
			if (!AppUtils.isVersionSupported(settings.parseVersion(settings.preferences.getString("appVersionMinimum", null)), application)) {
				hideBottomMenu();
				screenNavigator.showAppUpdateRequiredDialog(this);
				stepTaken = true;
			}

			if (!stepTaken) {
				// showUpdateIfNeeded returns true only when it scheduled the forced register
				// screen.
				stepTaken = showUpdateIfNeeded();
			}

			if (!stepTaken) {
				if (pendingUri != null) {
					// pendingUri is cleared before handleUri runs, so if the link is deferred
					// again, handleDeepLink stores it anew.
					final Uri tmpPendingUri = pendingUri;
					pendingUri = null;
					handleUri(tmpPendingUri);
				} else {
					SettingsStore currentSettings = application.appCache.getSettings();
					// An installed version below "appVersionCurrent" offers an update once per
					// installed version. For example, installed 2.1 with current 2.3 shows the
					// dialog and stores "2.1", and later checks stay silent until a different
					// version is installed.
					if (!AppUtils.isVersionSupported(currentSettings.parseVersion(currentSettings.preferences.getString("appVersionCurrent", null)), application)) {
						String installedVersion = StringUtils.formatVersion(AppUtils.getAppVersion(application));
						String lastNotifiedVersion = application.userPrefs.preferences.getString(AppPreferences.lastVersionNotifiedUpdate, null);

						if (installedVersion != null && !installedVersion.equals(lastNotifiedVersion)) {
							screenNavigator.showAppUpdateAvailableDialog(this);
							application.userPrefs.preferences.edit().putString(AppPreferences.lastVersionNotifiedUpdate, installedVersion).apply();
							stepTaken = true;
						}
					}
					if (!stepTaken) {
						// The login task runs only when no dialog or link step was taken and a
						// consumer is signed in.
						Consumer consumer = application.getConsumer();
						if (consumer != null) {
							application.searchSites(new ConsumerLoginTask(this, consumer));
						}
					}
				}
			}
		}
	}

	public final void trackPushOpened(ScreenResource screenResource) {
		String title = screenResource.title;
		// Empty titles and screens get placeholder strings, so the analytics event always has both
		// parameters.
		if (StringUtils.isEmpty(title)) {
			title = "Push title not found";
		}

		String screen = screenResource.screen;
		if (StringUtils.isEmpty(screen)) {
			screen = "Screen not found";
		}

		getWhiteLabelApplication().appEvents.logActionWithParams(AnalyticsTracker.AnalyticsEvent.PUSH_OPENED, title, screen);
	}

	public final void postDelayedTick() {
		// A zero delay still queues the message, so the restore runs on a later pass of the
		// handler, not inside this call.
		handler.sendEmptyMessageDelayed(MainHandler.MSG_RESTORE_BRIGHTNESS, 0L);
	}

	public final void cancelTick() {
		// A queued restore is removed before full brightness is asked, so a tick already in the
		// queue cannot run after the cancel.
		handler.removeMessages(MainHandler.MSG_RESTORE_BRIGHTNESS);
		handler.sendEmptyMessage(MainHandler.MSG_FULL_BRIGHTNESS);
	}

	public final void logBackStack() {
		Timber.v("shouldDisplayHomeUp()");
		// Logs every back stack entry from bottom to top.
		int stackCount = fragmentManager.getBackStackEntryCount();
		Timber.v("Back stack entries num:" + stackCount);

		for (int counter = 0; counter < stackCount; counter++) {
			Timber.v("Back stack entry:" + fragmentManager.getBackStackEntryAt(counter));
		}
	}

	public final void showBottomMenu() {
		// With no hero images, the menu stays hidden. This matches onPagesUpdated, which
		// hides it in that case.
		if (application.appCache.getHeroImages().isEmpty()) {
			Timber.w("Cannot show bottom menu with no menu items, ignoring request");
			return;
		}
		final View bottomFragmentContainer = findViewById(R.id.bottom_fragment_container);
		if (bottomFragmentContainer != null && bottomFragmentContainer.getVisibility() != View.VISIBLE) {
			bottomFragmentContainer.setVisibility(View.VISIBLE);
			// The Facebook login flag is cleared only when the menu actually becomes visible, so
			// an already visible menu leaves it as it is.
			RegisterFragment.facebookLoginFlow = false;
			final View fContainer = findViewById(R.id.f_container_coordinatorlayout);
			final RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) fContainer.getLayoutParams();
			relParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			relParams.addRule(RelativeLayout.ABOVE, R.id.bottom_fragment_container);
			fContainer.setLayoutParams(relParams);
		}
	}

	public final void postDialogCheck() {
		// The view is taken now, and the DialogCheckRunnable runs on a later pass of the main
		// looper.
		View controlView = getCurrentView();
		new Handler(Looper.getMainLooper()).post(new DialogCheckRunnable(this, controlView));
	}

	@Override
	public final void setBottomMenu(final BottomMenuController bottomMenu) {
		this.bottomMenu = bottomMenu;
		// A null controller is stored and nothing is wired. Otherwise the navigator and the click
		// listener are set, and each time the menu fragment resumes it reloads its items from the
		// cache.
		if (bottomMenu != null) {
			bottomMenu.setNavigator(screenNavigator);
			bottomMenu.addMenuClickListener(hero -> screenNavigator.onMenuClick(hero));
			bottomMenu.getLifecycle().addObserver(new LifecycleObserver() {

				@OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
				public void onResume() {
					bottomMenu.setItems(application.appCache.menuItems());
				}
			});
		}
	}

	@Override
	public final boolean isNetworkConnected() {
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		// No active network gives false, as does a network that exists but is not connected.
		return activeNetwork != null && activeNetwork.isConnected();
	}

	@Override
	public final void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		Timber.d("onActivityResult reqCode:" + reqCode + " resultCode:" + resultCode);

		// Request code 262 only marks an account update; onPostResume does the refresh after the
		// activity is back in front.
		if (reqCode == 262) {
			pendingAccountUpdate = true;
		}
		// Google Sign-In result
		else {
			GoogleSignInHelper signInHelper = googleSignInHandler;
			Timber.d("request code: %s, result code: %s, data: %s", reqCode, resultCode, data);
			MainActivityView view = signInHelper.getActivityRef().get();
			// The result is handled only if the helper's view is still alive and the request code
			// is the one the helper started sign-in with.
			if (view != null && reqCode == signInHelper.getRequestCode()) {
				String idToken = null;
				try {
					// getResult throws ApiException when sign-in failed. That leaves idToken null,
					// and the sign-in error message is shown.
					GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data)
							.getResult(ApiException.class);
					if (account != null) {
						idToken = account.getIdToken();
					}
				} catch (ApiException e) {
					Timber.e(e, "Caught api exception when handling google token");
				}
				// A token starts an SDK consumer login with a GOOGLE access token, logs the
				// sign-in start and shows progress until the login listener reports back.
				if (idToken != null) {
					view.getWhiteLabelApplication().appEvents.logActionWithParams(AnalyticsTracker.AnalyticsEvent.SIGN_IN,
							"googleLoginStarted");
					view.showProgress("Logging in");
					view.getWhiteLabelApplication().sdk.loginConsumer(new GoogleSignInHelper.LoginListener(view),
							new AccessToken.Builder().setType(AccessTokenType.GOOGLE).setAccessToken(idToken).build());
				} else {
					UiHelper.showMessageResource(R.string.EE_REGISTER_GOOGLE_SIGNIN_ERROR, view.getContext());
				}
			}
		}
	}

	@Override
	public final void onBackPressed() {
		Fragment center = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		// An added fragment in the scrollable container takes the place of the center fragment as
		// the one asked to handle back.
		Fragment scrollable = getSupportFragmentManager()
				.findFragmentById(R.id.added_fragment_container);
		if (scrollable != null && scrollable.isAdded()) {
			center = scrollable;
		}

		if (center != null) {
			boolean handled = false;

			// The lower dialog gets first chance at back, then the center fragment if it is
			// dismissable. On the register screen, a Facebook or Google registration swallows back
			// whatever the fragment returned.
			Fragment dialog = lowerDialogManager.getCurrentDialog();
			if (dialog != null) {
				if (DismissableFragment.class.isAssignableFrom(dialog.getClass())) {
					handled = ((DismissableFragment) dialog).handleBackPressed();
				}
			}

			if (!handled && DismissableFragment.class.isAssignableFrom(center.getClass())) {
				handled = ((DismissableFragment) center).handleBackPressed();

				if (center instanceof RegisterFragment) {
					if (application.userPrefs.isFacebookRegistration() || application.userPrefs.isGoogleRegistration()) {
						handled = true;
					}
				}
			}

			if (handled) {
				return;
			} else if (dialog != null) {
				String lastTag;
				if (lowerDialogManager.dialogTags.size() == 0) {
					lastTag = "";
				} else {
					CopyOnWriteArrayList<String> dialogTags = lowerDialogManager.dialogTags;
					lastTag = dialogTags.get(dialogTags.size() - 1);
				}
				if (lowerDialogManager.displayType.equalsIgnoreCase("lower_dialog")) {
					lowerDialogManager.removeDialog(lastTag);
				}
				return;
			} else if (center instanceof HeroImagesFragment || center instanceof FeedFragment) {
				finish();
				return;
			}
		}
		super.onBackPressed();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		Timber.d("White label activity onCreate() before super");
		super.onCreate(savedInstanceState);
		MapsInitializer.initialize(getApplicationContext(), 2, RendererCallback.INSTANCE);

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		resumed = false;
		Timber.d("White label activity onCreate() after super");
		setContentView(R.layout.act_main);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		coordinatorLayout = findViewById(R.id.f_container_coordinatorlayout);
		fragmentContainer = findViewById(R.id.fragment_container);
		inputMethodManager = (InputMethodManager) getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
		connectivityManager = (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		Timber.d("Density: " + displayMetrics.density + " dpWidth x dpHeight: " +
				(displayMetrics.widthPixels / displayMetrics.density) + " x " + ((displayMetrics.heightPixels) / displayMetrics.density));

		// With a debugger attached, setup stops here and most fields stay null. onStart and
		// onResume return early in the same case, and onPause checks for it.
		if (Debug.isDebuggerConnected()) {
			return;
		}

		application = getWhiteLabelApplication();
		fragmentManager = getSupportFragmentManager();
		// The listener is added before any fragment transaction, so the bottom menu commit below
		// is logged too.
		fragmentManager.addOnBackStackChangedListener(backStackListener);
		lowerDialogContainer = findViewById(R.id.act_main_lower_dialog_container);
		lowerDialogManager = new AlertManager(this, fragmentManager, application);
		rootView = findViewById(android.R.id.content);

		// The navigator and the forwarder refer to each other: the forwarder is built with the
		// navigator and then handed back to it.
		screenNavigator = new WhiteLabelNavigator(fragmentManager, application, this, lowerDialogManager);
		screenResourceForwarder = new ScreenResourceForwarder(this, screenNavigator,
				new LocationProvider(
						application),
				application.appCache);
		screenNavigator.setScreenResourceForwardingHandler(screenResourceForwarder);

		// Built before onResume, which adds it to the app cache.
		cacheListener = new WeakActivityListener(this);

		BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Replaces the menu a re-created activity gets back (an app switch), which holds the old
		// channel's items.
		transaction.replace(R.id.bottom_fragment_container, bottomMenuFragment);
		transaction.commit();

		// The top card and its drag handling exist only in top_dialog mode; in other modes
		// topCardContainer stays null.
		if ("top_dialog".equalsIgnoreCase(getResources().getString(R.string.dialog_display_type))) {
			topCardContainer = findViewById(R.id.act_main_top_card_container);
			topCardHeight = topCardContainer.getLayoutParams().height;

			final TouchDragHelper touchHelper = new TouchDragHelper(topCardContainer,
					new TouchDragHelper.Callback() {
					});

			topCardContainer.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public final boolean onTouch(View view, MotionEvent motionEvent) {
					// Keep the parent from intercepting touches on the card.
					topCardContainer.getParent().requestDisallowInterceptTouchEvent(true);
					return touchHelper.onTouch(view, motionEvent);
				}
			});
		}

		actionBar = getSupportActionBar();
		if (savedInstanceState != null) {
			// Restores the title saved under the "title" key of the saved state.
			CharSequence extractedTitle = savedInstanceState.getCharSequence("title");
			setTitle(extractedTitle);
		}

		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}

		// The start screen asks the identity service in login mode 2, so it exists first.
		azureHelper = new AzureHelper(this);
		azureHelper.setup();
		routeToStartScreen();
		resourceHelper = new ContextHelper(this);

		try {
			Context context = getApplicationContext();
			synchronized (MapsInitializer.class) {
				MapsInitializer.initialize(context, 0, null);
			}
		} catch (Exception e) {
			Timber.e("Exception when initializing maps!");
		}

		// When app indexing is off, a no-op helper is used, so appIndexingHelper is never null
		// after this line.
		appIndexingHelper = getResources().getBoolean(R.bool.feature_appindexing_enabled) && screenResourceForwarder != null ?
				new AppIndexingForwarder(this, screenResourceForwarder) :
				new AppIndexingForwarder.NoOp();
		// Runs after the navigator and the app indexing helper exist, since both are used to route
		// the intent.
		handleIntent(getIntent());
		handler = new MainHandler(this);
		activityComponent = new ActivityComponent(this);

		googleSignInHandler = new GoogleSignInHelper(this);
		// Runs after handleIntent, so a launch link that was deferred into pendingUri is handled
		// here once configuration is loaded.
		checkAppVersion();
		syncHelper = new SyncHelper(this);
		syncHelper.refresh();
		// Assigned last, yet still before onResume posts the runnable that starts it.
		startupFlow = new PermissionFlow(application, this, screenNavigator);
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}

	@Override
	public final void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public final boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		Timber.d("onKeyDown!");
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			WhiteLabelApplication application = AppUtils.getApplication(this);
			// The menu key is reported as unhandled, without the default handling, when a consumer
			// is signed in or no login is required. Otherwise the default handling runs.
			if (application.getConsumer() != null || !application.isLoginOnStartup()) {
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final void onNewIntent(Intent intent) {
		Timber.d("onNewIntent(): " + intent);
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls, such as onResume's push extra lookup, see this
		// intent.
		setIntent(intent);
		handleIntent(intent);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		Timber.d("On options item selected!");
		int id = item.getItemId();
		if (id == android.R.id.home) {
			Timber.d("Home selected!");
			hideKeyboard();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onPause() {
		super.onPause();
		// Cleared first, so pushes that arrive from now on wait for the next resume.
		resumed = false;
		Timber.d("WhiteLabelMainActivity onPause()");
		// onCreate returned before the application was set (a debugger was attached): nothing to undo.
		if (application == null) {
			return;
		}
		// Undoes the attachments made in onResume: cache listener, beacon service and the
		// application's reference to this activity.
		application.appCache.removeListener(cacheListener);
		application.onResign();
		BeaconScanningService beaconService = getWhiteLabelApplication().beaconService;
		if (beaconService != null) {
			beaconService.setActivity(null);
		}
		getWhiteLabelApplication().attachMainActivity(null);
	}

	@Override
	public final void onPostResume() {
		super.onPostResume();

		if (pendingAccountUpdate) {
			// Refreshes account data once after the 262 request returned, then clears the flag so
			// later resumes skip it.
			syncHelper.refresh();
			pendingAccountUpdate = false;
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		if (Debug.isDebuggerConnected()) {
			return;
		}

		UiHelper.postWindowSetup(this);

		// The window setup and the portrait lock are applied on every resume, not only the first
		// one.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		Timber.d("isResumed = " + resumed);
		// Runs on the first resume and again after each onPause, since both leave resumed false.
		if (!resumed) {
			Timber.d("WhiteLabelMainActivity onResume()");
			application.attachMainActivity(this);
			try {
				BeaconScanningService beaconService = application.beaconService;
				if (beaconService != null) {
					beaconService.setActivity(this);
				}
			} catch (Exception e) {
				Timber.e("Could not set activity to beacon scanning service, probably not connected");
			}

			application.appCache.addListener(cacheListener);
			application.onApplicationForeground();

			final Intent intent = getIntent();
			final ScreenResource pushHolder = intent.getParcelableExtra(PUSH_HOLDER_EXTRA);
			// Removed right after reading, so resuming again with the same intent does not handle
			// the push twice.
			intent.removeExtra(PUSH_HOLDER_EXTRA);
			handlePushHolder(pushHolder);

			// A new thread on each pass runs SearchWaitRunnable, which quits it when done.
			final HandlerThread handlerThread = new HandlerThread("permissions flow launcher");
			handlerThread.start();
			Looper looper = handlerThread.getLooper();
			final Handler waitHandler = HandlerCompat.createAsync(looper);
			waitHandler.post(new SearchWaitRunnable(this, handlerThread));

			if (application.isQaServer()) {
				String warning = StringUtils.getString(this, R.string.EE_WARNING_QA_PLATFORM);
				View currentView = getCurrentView();
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(
						new QaWarningRunnable(warning, currentView));
			}

			// With a signed-in consumer, login mode 2 and a configured identity service, the
			// service is asked whether it holds accounts; AzureAccountsCallback gets the answer.
			if (application.getConsumer() != null && application.appCache.getSettings().loginMode() == 2 && azureHelper.isConfigured()) {
				azureHelper.hasAccounts(new AzureAccountsCallback(this));
			}

			dialogsSuppressed = false;
		}

		// Set after the block, so a push that arrives during setup still waits.
		resumed = true;
	}

	@Override
	public final void onStart() {
		super.onStart();
		if (Debug.isDebuggerConnected()) {
			return;
		}

		try {
			Context context = getApplicationContext();
			// Only a Play services error that the user can resolve shows a dialog; any exception
			// from the check is only logged.
			if (PlayServicesChecker.hasResolvableError(context)) {
				PlayServicesChecker.showErrorDialog(this);
			}
		} catch (Exception e) {
			Timber.e(e, "Failed ot handle play services error");
		}
	}

	@Override
	public final void onStop() {
		super.onStop();
		// Only clears the application's visible flag.
		application.activityVisible = false;
	}

	@Override
	public final void onTrimMemory(int level) {
		// Maps the level to its constant name for the log. A level not among the seven listed logs
		// as null.
		Timber.d("onTrimMemory() " + level +" = " +
				((level != ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) ?
						((level != ComponentCallbacks2.TRIM_MEMORY_COMPLETE) ?
								((level != ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) ?
										((level != ComponentCallbacks2.TRIM_MEMORY_MODERATE) ?
												((level != ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE) ?
														((level != ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) ?
																((level != ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) ?
																		null : "TRIM_MEMORY_UI_HIDDEN") : "TRIM_MEMORY_BACKGROUND") : "TRIM_MEMORY_RUNNING_MODERATE") : "TRIM_MEMORY_MODERATE") : "TRIM_MEMORY_RUNNING_CRITICAL") : "TRIM_MEMORY_COMPLETE") : "TRIM_MEMORY_RUNNING_LOW"));
	}

	@Override
	public final ListDialogFragment.Listener createListener(ListDialogFragment dialog) {
		// The dialog's tag is the label it was shown with (its listener key).
		return dialog.getTag() == null ? null : screenNavigator.dialogListenerFor(dialog.getTag());
	}

	@Override
	public final void hideTopCard() {
		View view = topCardContainer;
		if (view != null) {
			// Shrinks the card from its current height to zero and sets it to GONE when the
			// animation ends. Without a top card (not in top_dialog mode) nothing happens.
			ValueAnimator animator = createHeightAnimator(view.getHeight(), 0);
			animator.addListener(new Animator.AnimatorListener() {
				@Override
				public final void onAnimationCancel(Animator animator) {}

				@Override
				public final void onAnimationEnd(Animator animator) {
					topCardContainer.setVisibility(View.GONE);
				}

				@Override
				public final void onAnimationRepeat(Animator animator) {}

				@Override
				public final void onAnimationStart(Animator animator) {}
			});
			animator.start();
		}
	}

	/**
	 *
	 * @return The view of the fragment in the fragment container, or the coordinator layout
	 * if there is no such fragment or it has no view.
	 */
	@Override
	public final View getCurrentView() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		if ((fragment != null) && (fragment.getView() != null)) {
			return fragment.getView();
		}
		return coordinatorLayout;
	}

	@Override
	public final boolean onSupportNavigateUp() {
		// Returns true even when the back stack is empty, so up is always reported as handled.
		getSupportFragmentManager().popBackStack();
		return true;
	}

	public final void handleUri(final Uri data) {
		// 5000 is the delay budget that handleDeepLink passes on to its retries before it drops
		// the link.
		handleDeepLink(data, 5000);
	}

	public final void showWelcome() {
		screenNavigator.showWelcome(false);
	}

	@Override
	public final Context getContext() {
		return this;
	}

	@Override
	public final ActivityResultRegistry getResultRegistry() {
		return getActivityResultRegistry();
	}

	@Override
	public final WhiteLabelApplication getWhiteLabelApplication() {
		return (WhiteLabelApplication) getApplication();
	}

	@Override
	public final void hideProgress() {
		screenNavigator.hideProgress();
	}

	@Override
	public final NavigatorCallbacks getNavigator() {
		return screenNavigator;
	}

	@Override
	public final BottomMenuController getBottomMenuOrDefault() {
		BottomMenuController menu = bottomMenu;
		// A new empty menu is returned on each call while none is set, so callers never get null.
		return menu == null ? new EmptyBottomMenu() : menu;
	}

	@Override
	public final void showProgress(String message) {
		screenNavigator.showProgress(message);
	}

	@Override
	public final ContextHelper getResourceHelper() {
		return resourceHelper;
	}

	/** The window's content view. */
	public View rootView;

	/** Told which card a detail screen shows. */
	public interface DisplayableObserver {
		void onDisplayableChanged(DisplayableCard card);
	}

	/**
	 * Only logs the key of the card being shown, or null for no card.
	 */
	public final DisplayableObserver displayableObserver = card ->
			Timber.d("Showing card: %s", card == null ? null : card.getKey());

	public final View getMainView() {
		return coordinatorLayout;
	}

	@Override
	public final View findRootView() {
		// Falls back to the coordinator layout when onCreate returned before rootView was set.
		return rootView != null ? rootView : coordinatorLayout;
	}

	public final Handler uiHandler() {
		// The MainHandler from onCreate; null before then and when a debugger cut setup short.
		return handler;
	}

	/** Back to the normal layout after a full-screen or logged-out screen: window and menu. */
	public final void restoreMainLayout() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Like every showBottomMenu call, this leaves the menu hidden when there are no hero
		// images.
		showBottomMenu();
	}

	/** The action bar as it is outside screens with their own toolbar. */
	public final void resetToolbar() {
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
	}

	/** After a logout: progress goes, and so does the menu when a login is required. */
	public final void onLoggedOut() {
		screenNavigator.hideProgress();
		// The menu is hidden only when login is required on startup; otherwise a logged-out user
		// keeps it.
		if (application.isLoginOnStartup()) {
			hideBottomMenu();
		}
	}

	public final void onRegisterLogout() {
		// Unlike onLoggedOut, this hides the menu whatever the login setting.
		hideBottomMenu();
	}

	/** After a login: the consumer's services start and the menu shows. */
	public final void onLoginCompleted() {
		// Services start before the menu shows; with no hero images the menu still stays hidden.
		application.startPersistentServices();
		showBottomMenu();
	}

	/** No charging partner is part of this build: the user is told charging is not available. */
	public final void openCharging() {
		UiHelper.showMessageResource(R.string.EE_POWERMAT_UNREGISTERED_MESSAGE, this);
	}

	/** A push while the activity is in front: its dialog, or its screen, at once. */
	public final void showPushDialog(ScreenResource pushHolder) {
		// A null push or a missing forwarder is ignored. Unlike handlePushWithDelay, there is no
		// resumed check and no thread hop: forwarding runs on the calling thread.
		if (pushHolder != null && screenResourceForwarder != null) {
			screenResourceForwarder.forwardResource(pushHolder);
			trackPushOpened(pushHolder);
		}
	}

}
