/*
 * Runs one action of the register screen per instance, chosen by the mode fixed at construction.
 * Some modes act on the RegisterFragment itself, and others call its screen callbacks as a
 * RegisterListener. Nothing happens while the fragment is detached, or for an unknown mode.
 */
package listeners;

import android.view.View;

import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication;

import app.screens.LogoutCallback;
import app.screens.RegisterFragment;
import app.screens.SiteDialogCallback;
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;

/**
 * The register form's links and secondary buttons, chosen by mode.
 */
public final class FragmentClickListener implements View.OnClickListener {
    public static final int LOG_OUT = 1;
    public static final int DELETE_ACCOUNT = 2;
    public static final int TERMS = 3;
    public static final int PRIVACY_POLICY = 4;
    /** Cancels the completion of a profile begun with a social sign-in. */
    public static final int CANCEL_COMPLETION = 5;
    /** Picks the favourite site. */
    public static final int CHOOSE_SITE = 6;
    /** Skips a data collection form. */
    public static final int SKIP_DATA_COLLECTION = 7;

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
        // The cast runs before the switch for every mode, so the host must implement
        // RegisterListener even for modes that never call it.
        RegisterFragment.RegisterListener listener = (RegisterFragment.RegisterListener) fragment.getScreenCallbacks();
        switch (mode) {
            case LOG_OUT:
                listener.onRegisterPreLogout(new LogoutCallback(fragment));
                break;
            case DELETE_ACCOUNT:
                fragment.deleteAccount();
                break;
            case TERMS:
                listener.onRegisterTermsAndConditionsClicked();
                break;
            case PRIVACY_POLICY:
                listener.onRegisterPrivacyPolicyClicked();
                break;
            // The stored Google registration, the Facebook login and the presaved data are all
            // cleared before the listener is told, so it acts on already cleared state.
            case CANCEL_COMPLETION: {
                WhiteLabelApplication app = fragment.getWhiteLabelApplication();
                app.userPrefs.clearGoogleRegistration();
                RegisterFragment.logOutFacebook(fragment);
                RegisterFragment.clearPresaved();
                listener.onRegisterCancelClicked();
                break;
            }
            case CHOOSE_SITE: {
                // Without an activity, nothing happens: no progress is shown and no search starts.
                WhiteLabelMainActivity activity = (WhiteLabelMainActivity) fragment.activity;
                if (activity != null) {
                    fragment.showProgress(null);
                    WhiteLabelApplication app = fragment.getWhiteLabelApplication();
                    // The progress is shown before the search. The callback gets a flag that is
                    // true when the site is not among the mandatory fields.
                    app.searchSites(new SiteDialogCallback(fragment, app, !fragment.getMandatoryFields().contains(RegisterFragment.FIELD_SITE), activity));
                }
                break;
            }
            case SKIP_DATA_COLLECTION: {
                // Without a data collection config, both the hero key and the display attributes
                // are passed as null.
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
