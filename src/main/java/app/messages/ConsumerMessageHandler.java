/*
 * Routes one message to the application or to a screen, with the route chosen by the kind given at
 * construction. A successful user update shows a success message on the main activity. A logout
 * hides the register screen's progress and, on success, resets navigation and notifies the host
 * activity. A server sync records the refresh outcome, shows results on success, hides search
 * progress and rebinds the banner. The received object is cast to the message type for kind, so
 * the message passed in must match it.
 */
package app.messages;

import android.view.View;

import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.podifi.android.client.whitelabel.lib.ui.views.BannerView;
import com.vallera.podifi.android.client.whitelabel.lib.utils.SearchPresenter;
import com.vallera.podifi.android.client.whitelabel.lib.utils.StringUtils;
import com.vallera.podifi.android.client.whitelabel.lib.utils.UiHelper;
import com.vallera.podifi.android.sdk.message.LogoutConsumerMessage;
import com.vallera.podifi.android.sdk.message.MessageListener;
import com.vallera.podifi.android.sdk.message.SyncWithServerMessage;
import com.vallera.podifi.android.sdk.message.UpdateConsumerMessage;

import java.util.Objects;

import app.screens.BaseFragment;
import app.screens.RegisterFragment;

import checks.Preconditions;

import search.SearchScreen;

/**
 * target must match kind: the application for 0, a RegisterFragment for 1, a
 * SearchPresenterState otherwise. A mismatch throws ClassCastException at the cast.
 */
public final class ConsumerMessageHandler implements MessageListener
{
    public final Object target;
    public final int kind;

    public ConsumerMessageHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
	
    // kind selects the message type: 0 user update, 1 logout, otherwise server sync.
    @Override
    public final void onMessage(Object received) {
        switch (this.kind)
        {
            case 0:
            {
                WhiteLabelApplication application = (WhiteLabelApplication) this.target;
                UpdateConsumerMessage message = (UpdateConsumerMessage) received;
                // A null application throws here, before mainActivityRef is read.
                Objects.requireNonNull(application);
                if (message.getType() == UpdateConsumerMessage.Type.SUCCESS) {
                    // Only the success type reaches this point, and a null activity from the
                    // reference means nothing is shown.
                    WhiteLabelMainActivity activity = application.mainActivityRef.get();
                    if (activity != null) {
                        View view = activity.getMainView();
                        // The text is resolved from the activity but shown with the main view's
                        // context.
                        UiHelper.showMessage(StringUtils.getString(activity, R.string.EE_UPDATED_USER_SUCCESS_MESSAGE), view.getContext());
                    }
                }
                return;
            }
            case 1:
            {
                BaseFragment fragment = (RegisterFragment) this.target;
                LogoutConsumerMessage message = (LogoutConsumerMessage) received;
                // Progress is hidden for every outcome, so a failed logout leaves the screen as it
                // was apart from the progress.
                fragment.hideProgress();
                if (message.getType() == LogoutConsumerMessage.Type.SUCCESS) {
                    // Navigation is reset before the activity's onLoggedOut runs, and hostActivity
                    // must be a WhiteLabelMainActivity or the cast throws.
                    fragment.getNavigator().reset();
                    ((WhiteLabelMainActivity) fragment.hostActivity).onLoggedOut();
                }
                return;
            }
            default:
            {
                SearchPresenter.SearchPresenterState state =
                        (SearchPresenter.SearchPresenterState)
                                this.target;
                SyncWithServerMessage message = (SyncWithServerMessage) received;
                Preconditions.checkParameterNotNull(state, "this$0");
                Preconditions.checkParameterNotNull(message, "syncWithServerMessage");
                // The refresh state is marked before results are shown, and in both outcomes the
                // progress is hidden only if a screen is attached.
                if (message.getType() == SyncWithServerMessage.Type.SUCCESS) {
                    state.listController.refreshState.markSuccess();
                    state.listController.showSearchResults(message.getSearchResultMessage(), false);
                    SearchScreen screen = state.presenter.screen;
                    if (screen != null) {
                        screen.hideProgress();
                    }
                } else {
                    state.listController.refreshState.markFailure();
                    SearchScreen screen = state.presenter.screen;
                    if (screen != null) {
                        screen.hideProgress();
                    }
                }
                // The presenter and banner are copied to locals and checked now, so the posted
                // lambda uses these instances even if the state's fields change later.
                SearchPresenter presenter = state.presenter;
                BannerView bannerView = state.bannerView;
                Objects.requireNonNull(presenter);
                Preconditions.checkParameterNotNull(bannerView, "bannerView");
                // The banner is rebound on the main thread after both success and failure.
                UiHelper.runOnMainThread(() -> presenter.bindBanner(bannerView));
                return;
            }
        }
    }
}
