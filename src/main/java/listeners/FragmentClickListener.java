package listeners;

import android.view.View;

import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication;

import app.screens.LogoutCallback;
import app.screens.RegisterFragment;
import app.screens.SiteDialogCallback;
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;

/**
 * The register form's links and secondary buttons, chosen by mode: 1 log out, 2 delete the
 * account, 3 terms, 4 privacy policy, 5 cancel a social profile completion, 6 pick the favourite
 * site, 7 skip a data collection form.
 */
public final class FragmentClickListener implements View.OnClickListener {
    public final RegisterFragment fragment;
    public final int mode;

    public FragmentClickListener(RegisterFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        if (!fragment.isAdded()) {
            return;
        }
        RegisterFragment.RegisterListener listener = (RegisterFragment.RegisterListener) fragment.getScreenCallbacks();
        switch (mode) {
            case 1:
                listener.onRegisterPreLogout(new LogoutCallback(fragment));
                break;
            case 2:
                fragment.deleteAccount();
                break;
            case 3:
                listener.onRegisterTermsAndConditionsClicked();
                break;
            case 4:
                listener.onRegisterPrivacyPolicyClicked();
                break;
            case 5: {
                WhiteLabelApplication app = fragment.getWhiteLabelApplication();
                app.userPrefs.clearGoogleRegistration();
                RegisterFragment.logOutFacebook(fragment);
                RegisterFragment.clearPresaved();
                listener.onRegisterCancelClicked();
                break;
            }
            case 6: {
                WhiteLabelMainActivity activity = (WhiteLabelMainActivity) fragment.activity;
                if (activity != null) {
                    fragment.showProgress(null);
                    WhiteLabelApplication app = fragment.getWhiteLabelApplication();
                    app.searchSites(new SiteDialogCallback(fragment, app, !fragment.getMandatoryFields().contains(RegisterFragment.FIELD_SITE), activity));
                }
                break;
            }
            case 7: {
                app.screens.DataCollectionConfig config = fragment.getDataCollection();
                listener.onRegisterUpdateContinueWithHero(config == null ? null : config.getHeroKey(),
                        config == null ? null : config.getDisplayAttributes());
                break;
            }
            default:
                break;
        }
    }
}
