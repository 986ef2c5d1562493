package com.imocarwash.belux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.screens.WalletListFragment;
import com.vallera.podifi.android.client.whitelabel.lib.ui.views.CustomPasswordEditor;
import com.vallera.podifi.android.sdk.model.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The screens' own rules that the job tests leave open: form validation and what a list shows when empty. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRulesTest {

    /** The shown fragment of the given class, searched through the nested fragments. */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T shown(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment.isAdded() && fragment.isVisible() && type.isInstance(fragment)) {
                return (T) fragment;
            }
            T child = shown(fragment.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    private static <T extends Fragment> T shown(AppDriver driver, Class<T> type) {
        T fragment = shown(((FragmentActivity) driver.activity).getSupportFragmentManager(), type);
        if (fragment == null) {
            throw new AssertionError("No " + type.getSimpleName() + " on " + driver.texts());
        }
        return fragment;
    }

    private static AppDriver startLoggedIn() {
        AppDriver driver = AppDriver.start();
        driver.app.sdk.updateConsumer(null, new Consumer.Builder().setEmail("ann@example.com").setPassword("Secret#123").build());
        driver.settle();
        return driver;
    }

    // LoginFragment.isFormValid (LoginFragment.kt:72-79) as FormTextWatcher and PasswordWatcher
    // apply it to the login button: e-mail login shows the e-mail field, and the button is enabled
    // only while the e-mail and a non-blank password are entered.
    @Test
    public void loginNeedsTheEmailAndAPassword() {
        AppDriver driver = AppDriver.start();
        driver.tap("Account");
        driver.click("Log in");
        View login = shown(driver, app.screens.LoginFragment.class).getView();
        EditText email = login.findViewById(R.id.login_page_email_editor);
        CustomPasswordEditor password = login.findViewById(R.id.login_page_password_editor);
        Button send = login.findViewById(R.id.fragment_login_complete_login_button);
        assertEquals(View.VISIBLE, email.getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.login_page_username_editor).getVisibility());

        email.setText("ann@example.com");
        assertFalse(send.isEnabled());
        password.setText("   ");
        assertFalse(send.isEnabled());
        password.setText("Secret#123");
        assertTrue(send.isEnabled());
        email.setText("  ");
        assertFalse(send.isEnabled());
    }

    // ForgotPasswordFragment (ForgotPasswordFragment.kt:97-104, 108-150): the send button is enabled
    // while something is typed; with e-mail login, text that is not an e-mail address is refused
    // with the invalid-address message and no reset is sent.
    @Test
    public void forgotPasswordRefusesWhatIsNotAnEmailAddress() {
        AppDriver driver = AppDriver.start();
        driver.tap("Account");
        driver.click("Log in");
        driver.click(R.id.fragment_login_forgot_password_button);
        View sheet = shown(driver, app.screens.ForgotPasswordFragment.class).getView();
        EditText email = sheet.findViewById(R.id.fragment_forgot_password_email);
        Button send = sheet.findViewById(R.id.fragment_forgot_password_submit_button);
        email.setText("ann.example.com");
        assertTrue(send.isEnabled());
        send.performClick();
        driver.settle();
        assertEquals(driver.app.getString(R.string.EE_SIGN_IN_EMAIL_INVALID), ShadowToast.getTextOfLatestToast());
        assertNull(driver.app.sdk.lastSentTo("ann.example.com"));
        email.setText("");
        assertFalse(send.isEnabled());
    }

    // WalletListFragment.onResume (WalletListFragment.java:319-333): a logged-in user with nothing
    // saved sees the empty view instead of the list.
    @Test
    public void emptyWalletShowsTheEmptyView() {
        AppDriver driver = startLoggedIn();
        driver.tap("Wallet");
        WalletListFragment wallet = shown(driver, WalletListFragment.class);
        assertEquals(View.VISIBLE, wallet.emptyView.getVisibility());
        assertEquals(View.GONE, wallet.recyclerView.getVisibility());
    }

    // RegisterFragment.validate, mandatory additional texts: the "firstName" text the server marks
    // mandatory refuses blank input and marks its field, though e-mail, password and terms are fine.
    @Test
    public void registerNeedsTheMandatoryFirstName() {
        AppDriver driver = AppDriver.start();
        driver.tap("Account");
        driver.click(driver.app.getString(R.string.EE_CREATE_ACCOUNT_BUTTON_TITLE));
        View form = shown(driver, app.screens.RegisterFragment.class).getView();
        ((EditText) form.findViewById(R.id.fragment_register_email)).setText("ann@example.com");
        ((CustomPasswordEditor) form.findViewById(R.id.fragment_register_password)).setText("Secret#123");
        driver.click(R.id.fragment_register_terms_checkbox);
        EditText firstName = form.findViewById(R.id.additional_text_text);
        firstName.setText("   ");
        driver.click(R.id.fragment_register_complete_button);
        assertEquals(driver.app.getString(R.string.screens_field_required), String.valueOf(firstName.getError()));
        assertNull(driver.app.sdk.getConsumer());
    }
}
