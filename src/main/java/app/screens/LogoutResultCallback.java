/*
 * Handles the SDK's logout answer for RegisterFragment; progress is hidden for every message type.
 * Success clears the presaved state and finishAfterUpdate; then, only if both the application and
 * the activity are present, it runs the application's logout handling, clears the search history
 * and tells the RegisterListener that logout is complete. Failure shows a localized alert, and
 * other types do nothing more.
 */
package app.screens;

import androidx.fragment.app.Fragment;

import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.podifi.android.client.whitelabel.lib.utils.MessageCallback;
import com.vallera.podifi.android.sdk.message.LogoutConsumerMessage;

import timber.log.Timber;


/**
 * Handles the logout result for RegisterFragment. host is passed to MessageCallback.
 */
public final class LogoutResultCallback extends MessageCallback {
    public final RegisterFragment fragment;

    public LogoutResultCallback(final RegisterFragment registerFragment, final Fragment host) {
        super(host);
        this.fragment = registerFragment;

    }

    @Override
    public void onMessage(Object object) {
        // The cast expects a LogoutConsumerMessage; any other object throws ClassCastException.
        final LogoutConsumerMessage message = (LogoutConsumerMessage) object;
        Timber.d("Logout message received: " + message.getType());

        final RegisterFragment fragment = this.fragment;
        fragment.hideProgress();

            switch (message.getType()) {
                  case SUCCESS : {
                    // clearPresaved and the finishAfterUpdate reset run before the null check, so
                    // they happen even when the logout steps below are skipped.
                    RegisterFragment.clearPresaved();
                    fragment.finishAfterUpdate = false;
                    final WhiteLabelApplication application = fragment.getWhiteLabelApplication();
                    final WhiteLabelMainActivity activity = (WhiteLabelMainActivity) fragment.activity;
                    // If either is null, the logout handling and the listener call are both
                    // skipped, so the screen gets no completion callback.
                    if (application != null && activity != null) {
                        application.handleLogoutSuccess();
                        activity.clearSearchHistory();
                        ((RegisterFragment.RegisterListener) fragment.getScreenCallbacks()).onRegisterLogoutComplete();
                    }
                }
                break;
                case FAILED: {
                    final String title = fragment.getLocalizedString(R.string.EE_LOGOUT_FAILED_TITLE);
                    final String alertText = fragment.getLocalizedString(R.string.EE_LOGOUT_MSG_FAILED);
                    fragment.showAlert(title, alertText);
                }
                break;
                // Other message types only get the progress hiding done above.
                default:
                break;
            }
        }
    }
