/*
 * Fills the register form from a consumer, and after a Facebook or Google registration also turns
 * the screen into a profile-completion layout. run only hands the work to the activity's UI thread
 * and does nothing if the fragment has no activity. For social registrations or when no consumer
 * is logged in, the displayed consumer is the pending consumer if set, else the current one;
 * otherwise it is the current consumer. With a displayed consumer and a view, opt-in and
 * additional text fields are set from its attributes; date and month of birth are restored
 * whenever there is a displayed consumer.
 */
package app.screens;

import android.view.View;
import android.widget.TextView;

import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.podifi.android.client.whitelabel.lib.model.AdditionalText;
import com.vallera.podifi.android.client.whitelabel.lib.model.Optin;
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;
import com.vallera.podifi.android.client.whitelabel.lib.utils.ContextHelper;
import com.vallera.podifi.android.client.whitelabel.lib.utils.ReflectionUtilsKt;
import com.vallera.podifi.android.sdk.model.Consumer;

import app.ui.content.AdditionalTextField;
import app.ui.content.AdditionalTextFinderKt;
import app.ui.content.OptinField;
import listeners.FragmentClickListener;

import timber.log.Timber;

public final class FormPrefillTask implements Runnable {
    public final RegisterFragment fragment;

    public FormPrefillTask(RegisterFragment registerFragment) {
        this.fragment = registerFragment;
    }

    @Override
    public final void run() {
        // The activity is read when the task runs; if it is null the work is dropped, not retried.
        WhiteLabelMainActivity whiteLabelMainActivity = (WhiteLabelMainActivity) this.fragment.activity;
        if (whiteLabelMainActivity != null) {
            whiteLabelMainActivity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    WhiteLabelApplication whiteLabelApplication = fragment.getWhiteLabelApplication();
                    if (whiteLabelApplication != null) {
                        // This branch covers a social registration or no logged-in consumer; all
                        // other cases just show the current consumer.
                        if (whiteLabelApplication.userPrefs.isFacebookRegistration() || whiteLabelApplication.userPrefs.isGoogleRegistration() || whiteLabelApplication.getConsumer() == null) {
                            Consumer consumer = RegisterFragment.currentConsumer;
                            RegisterFragment registerFragment = fragment;
                            Timber.w("preFillForm consumer=%s, logout=%s", new Object[]{consumer, Boolean.FALSE});
                            // The profile-completion layout is applied only for social
                            // registrations, not when the consumer is simply missing.
                            if (registerFragment.getWhiteLabelApplication().userPrefs.isFacebookRegistration() || registerFragment.getWhiteLabelApplication().userPrefs.isGoogleRegistration()) {
                                ContextHelper contextHelper = new ContextHelper((WhiteLabelMainActivity) registerFragment.activity);
                                contextHelper.attachToolbar(registerFragment.toolbar, false);
                                registerFragment.completeRegistrationButton.setText(registerFragment.getLocalizedString(R.string.EE_EDIT_ACCOUNT_TITLE_SAVE_PROFILE));
                                registerFragment.logoutTextView = (TextView) registerFragment.rootView.findViewById(R.id.fragment_register_logout_textview);
                                registerFragment.logoutTextView.setVisibility(View.VISIBLE);
                                registerFragment.logoutTextView.setText(registerFragment.getLocalizedString(R.string.EE_EDIT_ACCOUNT_TITLE_CANCEL));
                                // Cancel is handled by FragmentClickListener, while the save
                                // button uses ViewActionListener mode 0 with this same
                                // ContextHelper, which puts the toolbar and bottom menu back
                                // before submitting.
                                registerFragment.logoutTextView.setOnClickListener(new FragmentClickListener(registerFragment, FragmentClickListener.CANCEL_COMPLETION));
                                registerFragment.completeRegistrationButton.setOnClickListener(new ViewActionListener(registerFragment, contextHelper, 0));
                                // Email, password and username fields are hidden in this layout,
                                // and account security is set up on the current view.
                                registerFragment.hideEmailField();
                                registerFragment.hidePasswordField();
                                registerFragment.hideUsernameField();
                                registerFragment.setupAccountSecurity(registerFragment.getView());
                                ((WhiteLabelMainActivity) registerFragment.activity).hideBottomMenu();
                            }
                            // A pending consumer takes precedence over the current one; saving
                            // through ViewActionListener mode 0 clears it.
                            if (RegisterFragment.pendingConsumer != null) {
                                registerFragment.displayedConsumer = RegisterFragment.pendingConsumer;
                            } else {
                                registerFragment.displayedConsumer = consumer;
                            }
                        } else {
                            Timber.w("just init will be called", new Object[0]);
                            fragment.displayedConsumer = RegisterFragment.currentConsumer;
                        }
                        RegisterFragment registerFragment = fragment;
                        if (registerFragment.displayedConsumer != null) {
                            WhiteLabelMainActivity whiteLabelMainActivity = (WhiteLabelMainActivity) registerFragment.activity;
                            View view = registerFragment.getView();
                            // Fields can only be looked up with both an activity and a view, so
                            // without either no field is filled, though the birth date is still
                            // restored below.
                            if (!(whiteLabelMainActivity == null || view == null)) {
                                // Null or empty optins and additionalTexts arrays are skipped.
                                if (!(registerFragment.optins == null || registerFragment.optins.length == 0)) {
                                    for (Optin optin : registerFragment.optins) {
                                        // Each opt-in field is found by its option name; a name
                                        // with no matching view is skipped.
                                        OptinField optinField = ReflectionUtilsKt.findOptinView(optin.name, whiteLabelMainActivity, view);
                                        if (optinField != null) {
                                            // Opt-ins are always set from the consumer's
                                            // attribute, whereas text fields below keep their
                                            // current text when the consumer has no value for that
                                            // name.
                                            optinField.setValue(RegisterFragment.getAttribute(registerFragment.displayedConsumer, optin.name));
                                        }
                                    }
                                }
                                if (!(registerFragment.additionalTexts == null || registerFragment.additionalTexts.length == 0)) {
                                    AdditionalText[] texts = registerFragment.additionalTexts;
                                    int length = texts.length;
                                    for (int i = 0; i < length; i++) {
                                        AdditionalText additionalText = texts[i];
                                        // Text fields are looked up by name through the activity,
                                        // not through the fragment's view.
                                        AdditionalTextField textField = AdditionalTextFinderKt.findAdditionalText(additionalText.name, whiteLabelMainActivity);
                                        if (textField != null) {
                                            String value = RegisterFragment.getNullableAttribute(registerFragment.displayedConsumer, additionalText.name);
                                            if (value != null) {
                                                textField.setText(value);
                                            }
                                        }
                                    }
                                }
                            }
                            fragment.restoreDateOfBirth();
                            fragment.restoreMonthOfBirth();
                        }
                    }
                }
            });
        }
    }
}
