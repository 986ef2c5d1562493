/*
 * Robolectric tests that drive the app through AppDriver, tapping, typing and picking accounts as
 * a user would. Each test then checks both what the screen shows and the consumer the app's SDK
 * holds. Helpers at the top seed a stored account, open the login page, fill password editors,
 * read list-dialog rows and open deep links. Each test starts its own app, so the state it sees
 * comes only from the helpers it calls. The tests cover registration, profile editing, password,
 * Facebook, Google and identity-service sign-in, password reset, logout, deletion, email
 * verification and switching channel.
 */
package com.imocarwash.belux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.IntentForwardingActivity;
import com.vallera.podifi.android.client.whitelabel.lib.ui.views.CustomPasswordEditor;
import com.vallera.podifi.android.client.whitelabel.lib.utils.AppPreferences;
import com.vallera.podifi.android.sdk.model.Consumer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account jobs J1-J12: register, profile, log in, social log-in, passwords, log out, delete, verify, app switch. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Credentials the seeded account is stored with. The login, reset and deletion tests log in or
     * compare against them.
     */
    private static final String EMAIL = "ann@example.com";
    private static final String PASSWORD = "Secret#123";

    /** The server already holds Ann's complete account; this device is logged in to it or not. */
    private static AppDriver startWithAccount(boolean loggedIn) {
        WhiteLabelApplication app = (WhiteLabelApplication) RuntimeEnvironment.getApplication();
        Map<String, String> attributes = new HashMap<>();
        attributes.put("firstName", "Ann");
        attributes.put("terms", "true");
        // The account is stored with the terms attribute already set, so tests starting from it do
        // not have to fill in the registration form. The empty lambda ignores the SDK's reply.
        app.sdk.updateConsumer(m -> { }, new Consumer.Builder().setEmail(EMAIL).setPassword(PASSWORD)
                .setPhoneNumber("+32470000001").setAttributes(attributes).build());
        // Logging out keeps the stored account while leaving this device signed out, which the
        // password login and taken-address tests rely on.
        if (!loggedIn) {
            app.sdk.logoutConsumer(m -> { });
        }
        // Runs the work the SDK calls posted to the main looper before the driver starts, so the
        // app starts from settled state.
        shadowOf(Looper.getMainLooper()).idle();
        return AppDriver.start();
    }

    /**
     * Resolves a string resource through the app, so assertions compare against the same text the
     * screen shows.
     */
    private static String text(AppDriver d, int id) {
        return d.app.getString(id);
    }

    /** Types the password; it shows as dots. */
    private static void typePassword(AppDriver d, int id, String password) {
        CustomPasswordEditor editor = d.root().findViewById(id);
        editor.setText(password);
        // Finds the EditText inside the custom editor and checks that its transformation method
        // masks the input.
        assertTrue(((EditText) AppDriver.findView(editor, v -> v instanceof EditText)).getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    /** Whether the row of the list dialog that shows the text is drawn on a colour, as a picked row is. */
    private static boolean looksPicked(String text) {
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        // The row is the direct child of the list whose subtree holds a TextView with exactly this
        // text.
        View row = AppDriver.findView(list, v -> v.getParent() == list && AppDriver.findView(v, t -> t instanceof TextView && text.contentEquals(((TextView) t).getText())) != null);
        // getCurrent resolves a state-list background to the drawable for the row's present state,
        // so a selected state shows as its colour.
        Drawable look = row.getBackground() == null ? null : row.getBackground().getCurrent();
        // Only a ColorDrawable with non-zero alpha counts as picked; a transparent colour or a
        // missing background does not.
        return look instanceof ColorDrawable && Color.alpha(((ColorDrawable) look).getColor()) > 0;
    }

    private static AppDriver openLogin(boolean loggedIn) {
        AppDriver d = startWithAccount(loggedIn);
        d.tap("Account");
        // The Account tab must be open before the login entry can be found by its title.
        d.click(text(d, R.string.EE_LOGIN_TITLE));
        return d;
    }

    private static void logIn(AppDriver d, String email, String password) {
        d.type(R.id.login_page_email_editor, email);
        typePassword(d, R.id.login_page_password_editor, password);
        d.click(R.id.fragment_login_complete_login_button);
    }

    /** Presses the confirming button of the card the app shows at the bottom. */
    private static void confirm(AppDriver d, int label) {
        // The label is checked before the press, so a card that confirms something else makes the
        // test fail instead of being accepted.
        TextView yes = d.root().findViewById(R.id.notification_card_lower_right_button);
        assertEquals(text(d, label), yes.getText().toString());
        d.click(R.id.notification_card_lower_right_button);
    }

    /** Opens a deep link http://localhost/app/{screen}/{resource} as the browser would. */
    private static void openLink(AppDriver d, String screen, String resource) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost/app/" + screen + "/" + resource));
        // setClass makes the VIEW intent explicit, so it reaches IntentForwardingActivity without
        // intent-filter resolution.
        link.setClass(d.app, IntentForwardingActivity.class);
        d.open(link);
        d.follow();
    }

    /** Taps the home tile of the hero image with this key. */
    private static void tapTile(AppDriver d, String key) {
        RecyclerView grid = d.root().findViewById(R.id.fragment_heroimages_grid);
        // Scrolling to the last position first makes the grid lay out its later rows, so a tile
        // far down can be found; settle lets the layout finish before the click.
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        d.settle();
        d.tile(key).performClick();
        d.settle();
    }

    @Test
    public void registerCreatesTheAccountAndLogsIn() {
        AppDriver d = AppDriver.start();
        d.tap("Account");
        d.click(text(d, R.string.EE_CREATE_ACCOUNT_BUTTON_TITLE));
        assertEquals("Create account", d.title());
        assertNotNull(d.find("Password"));
        assertNotNull(d.find("First name (required)"));
        d.type(R.id.fragment_register_email, EMAIL);
        typePassword(d, R.id.fragment_register_password, PASSWORD);
        d.type(R.id.additional_text_text, "Ann");
        // The car-type dialog marks the tapped row and unmarks None. Closing it keeps the pick, as
        // the attributes asserted at the end show.
        d.click("Car type");
        d.clickInDialog("Estate");
        assertTrue(looksPicked("Estate"));
        assertFalse(looksPicked("None"));
        d.clickInDialog(text(d, R.string.EE_DIALOG_CLOSE));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The site dialog behaves the same way; the row is found by the site's name, while the
        // site's key is what gets saved.
        d.click(R.id.fragment_register_site);
        d.clickInDialog("Antwerp Harbour");
        assertTrue(looksPicked("Antwerp Harbour"));
        assertFalse(looksPicked("None"));
        d.clickInDialog(text(d, R.string.EE_DIALOG_CLOSE));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Ticking the box is what stores the terms attribute as "true".
        d.click(R.id.fragment_register_terms_checkbox);
        // The privacy page opens over the form; Back returns to the form as it was typed, which
        // stays when the user leaves the app and comes back.
        d.click(text(d, R.string.EE_PRIVACY_TITLE));
        assertNotNull(d.findView(v -> v instanceof WebView && v.isShown()));
        d.activity.onBackPressed();
        d.settle();
        assertNull(d.findView(v -> v instanceof WebView && v.isShown()));
        d.comeBack();
        d.click(R.id.fragment_register_complete_button);

        // The stored consumer holds every field of the form. The site row picked by name is saved
        // as the site key "antwerp".
        Consumer ann = d.app.sdk.getConsumer();
        assertEquals(EMAIL, ann.getEmail());
        assertEquals("Ann", ann.getAttributes().get("firstName"));
        assertEquals("Estate", ann.getAttributes().get("carType"));
        assertEquals("antwerp", ann.getAttributes().get("site"));
        assertEquals("true", ann.getAttributes().get("terms"));
        // The create-account button no longer being found means the form closed after success.
        assertNull(d.find(text(d, R.string.EE_CREATE_ACCOUNT_BUTTON_TITLE)));
    }

    @Test
    public void registerRefusesAnIncompleteFormAndATakenAddress() {
        // Starting logged out with the seeded account on record makes the second submit reuse an
        // address that is already taken.
        AppDriver d = startWithAccount(false);
        d.tap("Account");
        d.click(text(d, R.string.EE_CREATE_ACCOUNT_BUTTON_TITLE));
        // A single submit reports all three problems: an error on the malformed email field, a
        // toast for the missing password, and an error on the unticked terms box.
        d.type(R.id.fragment_register_email, "ann.example.com");
        d.click(R.id.fragment_register_complete_button);
        TextView email = d.root().findViewById(R.id.fragment_register_email);
        assertEquals(text(d, R.string.screens_invalid_email), String.valueOf(email.getError()));
        assertEquals(text(d, R.string.screens_password_required), ShadowToast.getTextOfLatestToast());
        assertNotNull(((TextView) d.root().findViewById(R.id.fragment_register_terms_checkbox)).getError());

        d.type(R.id.fragment_register_email, EMAIL);
        typePassword(d, R.id.fragment_register_password, PASSWORD);
        d.type(R.id.additional_text_text, "Ann");
        d.click(R.id.fragment_register_terms_checkbox);
        d.click(R.id.fragment_register_complete_button);
        // The taken address gives the register-failed toast, and no consumer is signed in.
        assertEquals(text(d, R.string.EE_LOGIN_REGISTER_FAILED), ShadowToast.getTextOfLatestToast());
        assertNull(d.app.sdk.getConsumer());
    }

    @Test
    public void editProfileKeepsTheChange() {
        AppDriver d = startWithAccount(true);
        d.tap("Account");
        // When logged in, the Account tab shows the profile form filled with the stored email.
        assertEquals(EMAIL, ((TextView) d.root().findViewById(R.id.fragment_register_email)).getText().toString());
        d.type(R.id.fragment_register_phone, "+32470999999");
        d.click(text(d, R.string.EE_EDIT_ACCOUNT_TITLE_SAVE_PROFILE));

        assertEquals(text(d, R.string.EE_UPDATED_USER_SUCCESS_MESSAGE), ShadowToast.getTextOfLatestToast());
        assertEquals("+32470999999", d.app.sdk.getConsumer().getPhoneNumber());
        // The first name, which was not edited, survives the save that changed the phone number.
        assertEquals("Ann", d.app.sdk.getConsumer().getAttributes().get("firstName"));
    }

    @Test
    public void logInWithPassword() {
        AppDriver d = openLogin(false);
        assertEquals(text(d, R.string.EE_LOGIN_TITLE), d.title());
        assertNotNull(d.find("Password"));
        logIn(d, EMAIL, PASSWORD);

        assertEquals(EMAIL, d.app.sdk.getConsumer().getEmail());
        assertNull(d.find(text(d, R.string.EE_LOGIN_TITLE)));
    }

    @Test
    public void logInRefusesWrongPasswordAndEmptyFields() {
        AppDriver d = openLogin(false);
        // An empty password keeps the login button disabled, so no attempt is made and no toast
        // appears.
        logIn(d, EMAIL, "");
        assertFalse(d.root().findViewById(R.id.fragment_login_complete_login_button).isEnabled());
        assertNull(ShadowToast.getTextOfLatestToast());

        logIn(d, EMAIL, "Wrong#123");
        // A wrong password for an existing address gives the invalid-credentials toast and leaves
        // the device logged out.
        assertEquals(text(d, R.string.EE_LOGIN_REGISTER_FAILED_INVALID_CREDENTIALS), ShadowToast.getTextOfLatestToast());
        assertNull(d.app.sdk.getConsumer());
    }

    @Test
    public void facebookLogInOpensTheContinuationFormForANewAccount() {
        AppDriver d = openLogin(false);
        d.click(R.id.fragment_login_facebook_login_button);
        // pickAccount answers the Facebook sign-in with this address. A new address signs in at
        // once and opens the form asking for the rest of the profile.
        d.pickAccount("bob@example.com");

        assertEquals("bob@example.com", d.app.sdk.getConsumer().getEmail());
        // The welcome screen the form replaces is no longer drawn over it.
        assertNull(d.find(text(d, R.string.EE_CREATE_ACCOUNT_BUTTON_TITLE)));
        d.type(R.id.additional_text_text, "Bob");
        d.click(R.id.fragment_register_terms_checkbox);
        // Saving the continuation form stores the first name and closes it, leaving neither the
        // form nor the welcome screen drawn.
        d.click(text(d, R.string.EE_EDIT_ACCOUNT_TITLE_SAVE_PROFILE));

        assertEquals("Bob", d.app.sdk.getConsumer().getAttributes().get("firstName"));
        assertNull(d.find(text(d, R.string.EE_EDIT_ACCOUNT_TITLE_SAVE_PROFILE)));
        assertNull(d.find(text(d, R.string.EE_CREATE_ACCOUNT_BUTTON_TITLE)));
    }

    @Test
    public void googleLogInSignsInThePickedAccountAndCancelStaysOut() {
        AppDriver d = openLogin(false);
        d.click(text(d, R.string.screens_google_signin));
        // Picking null cancels the account picker, so nobody is signed in and the second attempt
        // below starts from the same page.
        d.pickAccount(null);
        assertNull(d.app.sdk.getConsumer());

        // The second attempt presses the same button by its id and signs in the picked address.
        d.click(R.id.google_signin);
        d.pickAccount("carl@example.com");
        assertEquals("carl@example.com", d.app.sdk.getConsumer().getEmail());
    }

    @Test
    public void googleSignInOnTheRegisterFormAsksForTheMissingProfileAtTheNextStart() {
        AppDriver d = AppDriver.start();
        d.tap("Account");
        d.click(text(d, R.string.EE_CREATE_ACCOUNT_BUTTON_TITLE));
        d.click(R.id.fragment_register_google_signin);
        d.pickAccount("erin@example.com");
        assertEquals("erin@example.com", d.app.sdk.getConsumer().getEmail());
        // The register form shows the notice that the account is secured by Google once the
        // sign-in completes.
        d.onScreen(d.find(text(d, R.string.screens_account_secured_google)));

        // Erin leaves the form unsaved; the next start asks her to complete her profile, 5 s later.
        AppDriver again = AppDriver.start();
        // settle lets the delayed completion prompt appear before the test looks for it.
        again.settle();
        assertNotNull(again.find(text(again, R.string.EE_MANDATORY_PROFILE_COMPLETION_MESSAGE)));
        TextView complete = (TextView) again.findView(v -> v.getId() == R.id.notification_card_lower_single_button && v.isShown());
        assertEquals(text(again, R.string.EE_MANDATORY_PROFILE_COMPLETION_YES), complete.getText().toString());
        // Accepting the prompt reopens the form with the same Google notice and removes the
        // prompt.
        complete.performClick();
        again.settle();
        again.onScreen(again.find(text(again, R.string.screens_account_secured_google)));
        assertNull(again.find(text(again, R.string.EE_MANDATORY_PROFILE_COMPLETION_MESSAGE)));
    }

    @Test
    public void forgotPasswordSendsTheResetMail() {
        AppDriver d = openLogin(false);
        d.click(R.id.fragment_login_forgot_password_button);
        // Submitting with no address gives the invalid-email toast.
        d.click(R.id.fragment_forgot_password_submit_button);
        assertEquals(text(d, R.string.EE_SIGN_IN_EMAIL_INVALID), ShadowToast.getTextOfLatestToast());

        d.type(R.id.fragment_forgot_password_email, "nobody@example.com");
        d.click(R.id.fragment_forgot_password_submit_button);
        // An address without an account is named in the toast.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("nobody@example.com"));

        d.type(R.id.fragment_forgot_password_email, EMAIL);
        d.click(R.id.fragment_forgot_password_submit_button);
        assertEquals(text(d, R.string.EE_FORGOTTEN_PASSWORD_SUCCESS_MESSAGE), ShadowToast.getTextOfLatestToast());
        // lastSentTo shows that a message went to the seeded address.
        assertNotNull(d.app.sdk.lastSentTo(EMAIL));
    }

    @Test
    public void resetLinkSetsANewPasswordAndLogsIn() {
        AppDriver d = openLogin(false);
        d.click(R.id.fragment_login_forgot_password_button);
        d.type(R.id.fragment_forgot_password_email, EMAIL);
        d.click(R.id.fragment_forgot_password_submit_button);
        // The value last sent to the address becomes the resource part of the reset link, as the
        // mail would carry it.
        openLink(d, "reset_password", d.app.sdk.lastSentTo(EMAIL));

        typePassword(d, R.id.password, "abc");
        // A three-letter password keeps Done disabled. The stronger one below enables it, and
        // pressing Done logs in.
        assertFalse(d.root().findViewById(R.id.done).isEnabled());
        typePassword(d, R.id.password, "NewSecret#1");
        d.click(R.id.done);

        assertEquals(EMAIL, d.app.sdk.getConsumer().getEmail());
    }

    @Test
    public void logOutAfterConfirming() {
        AppDriver d = startWithAccount(true);
        d.tap("Account");
        d.click(text(d, R.string.screens_logout));
        confirm(d, R.string.EE_MY_ACCOUNT_LOGOUT_CONFIRMATION_YES);

        // Both the SDK and the application lose the consumer, not just one of them.
        assertNull(d.app.sdk.getConsumer());
        assertNull(d.app.getConsumer());
    }

    @Test
    public void deleteAccountAfterConfirming() {
        AppDriver d = startWithAccount(true);
        d.tap("Account");
        // The same string labels the delete button and the card's confirming button.
        d.click(text(d, R.string.EE_DELETE_ACCOUNT_ALERT_CONFIRMATION_YES));
        confirm(d, R.string.EE_DELETE_ACCOUNT_ALERT_CONFIRMATION_YES);

        assertNull(d.app.getConsumer());
        // Logging in with the old credentials afterwards must fail as invalid credentials, which
        // shows the account itself is gone and not only the session.
        d.app.sdk.loginConsumer(m -> assertEquals("FAILED_INVALID_CREDENTIALS", String.valueOf(m.getType())),
                new Consumer.Builder().setEmail(EMAIL).setPassword(PASSWORD).build());
        // settle lets the login callback and its assertion run before the consumer is checked.
        d.settle();
        assertNull(d.app.sdk.getConsumer());
    }

    @Test
    public void gatedTileAsksForVerificationAndTheLinkCodeVerifies() {
        AppDriver d = startWithAccount(true);
        // For this consumer the home-deals tile opens a dialog whose confirm button sends a
        // verification message.
        tapTile(d, "home-deals");
        d.clickInDialog(text(d, R.string.EE_VERIFY_OFFER_CONFIRM_BUTTON_TEXT));
        assertEquals(text(d, R.string.EE_MESSAGE_SENT), ShadowToast.getTextOfLatestToast());

        // The fixed code in this link is expected to be refused with a toast, leaving the email
        // unverified. The code recorded as sent then verifies it.
        openLink(d, "verification", "000000");
        assertFalse(d.app.sdk.getConsumer().getEmailVerified());
        assertEquals("This verification code is not valid", ShadowToast.getTextOfLatestToast());

        openLink(d, "verification", d.app.sdk.lastSentTo(EMAIL));
        assertTrue(d.app.sdk.getConsumer().getEmailVerified());
    }

    @Test
    public void appSwitchShowsTheOtherChannel() {
        AppDriver d = AppDriver.start();
        d.tap("Account");
        // Choosing the other channel's sites on the Account tab switches channel.
        d.click("Luxembourg sites");
        // The activity is re-created on the Luxembourg channel: its key is kept and its content synced.
        assertEquals("local-lu", d.app.userPrefs.preferences.getString(AppPreferences.lastChannelKey, null));
        assertEquals("lu-menu-home", d.app.appCache.menuItems().get(0).getHeroImageKey());
        assertEquals(3, d.app.appCache.menuItems().size());
        // The re-created screen shows the Luxembourg channel's menu (the Belgian one has six items).
        d.activity = d.app.getMainActivityRef().get();
        assertEquals(List.of("Home", "Wallet", "Account"), d.texts());
    }

    @Test
    public void identityServiceSignsInAndItsTokenErrorLogsOut() {
        AppDriver d = AppDriver.start();
        // switchToLuxembourg puts the app on the channel whose login mode is 2.
        d.switchToLuxembourg();
        // The Luxembourg channel logs in through the identity service (login mode 2): its sign-in page is open.
        Account dana = new Account("dana@example.com", "local");
        // The account must be in AccountManager before pickAccount can choose it. Removing it
        // later is what ends the session.
        shadowOf(AccountManager.get(d.app)).addAccount(dana);
        d.pickAccount(dana.name);
        assertEquals(dana.name, d.app.sdk.getConsumer().getEmail());
        assertEquals(List.of("Home", "Wallet", "Account"), d.texts());

        // Log out opens the sign-in page again; backing out of it, or a refused account (the
        // device is Dana's), leaves the logged-out home with its tiles and menu.
        d.tap("Account");
        d.click(text(d, R.string.screens_logout));
        confirm(d, R.string.EE_MY_ACCOUNT_LOGOUT_CONFIRMATION_YES);
        // Picking null backs out of the sign-in page, and comeBack returns to the app.
        d.pickAccount(null);
        d.comeBack();
        assertEquals(List.of("Home", "Wallet", "Account"), d.texts());
        d.tap("Account");
        d.pickAccount("eve@example.com");
        assertEquals(text(d, R.string.EE_LOGIN_REGISTER_FAILED), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Home", "Wallet", "Account"), d.texts());
        // getGlobalVisibleRect is true only when part of the tile is on screen, so the tile is
        // really drawn and not just present in the view tree.
        assertTrue(d.tile("lu-home-stamps").getGlobalVisibleRect(new android.graphics.Rect()));
        d.tap("Account");
        d.pickAccount(dana.name);

        // The account leaves the device: back in the app, the session ends and the dialog says so.
        // Its button signs in again: home comes back with its tiles and menu.
        AccountManager.get(d.app).removeAccountExplicitly(dana);
        d.comeBack();
        assertNull(d.app.sdk.getConsumer());
        assertNotNull(d.find(text(d, R.string.EE_IDENTITY_SERVICE_LOGOUT_ALERT_TEXT)));
        d.click(text(d, R.string.EE_IDENTITY_SERVICE_LOGOUT_ALERT_BUTTON));
        // The removed account is added again before picking it, since the picker can only choose
        // accounts the device holds.
        shadowOf(AccountManager.get(d.app)).addAccount(dana);
        d.pickAccount(dana.name);
        assertEquals(dana.name, d.app.sdk.getConsumer().getEmail());
        assertEquals(List.of("Home", "Wallet", "Account"), d.texts());
        assertTrue(d.tile("lu-home-stamps").getGlobalVisibleRect(new android.graphics.Rect()));

        // Backing out of the sign-in page leaves the logged-out home, tiles and menu, under the
        // locked card that asks to log in again.
        AccountManager.get(d.app).removeAccountExplicitly(dana);
        d.comeBack();
        d.click(text(d, R.string.EE_IDENTITY_SERVICE_LOGOUT_ALERT_BUTTON));
        d.pickAccount(null);
        assertNull(d.app.sdk.getConsumer());
        // After backing out, the texts on screen are the three menu items followed by the locked
        // card's title, text and button, in that order.
        assertEquals(List.of("Home", "Wallet", "Account", text(d, R.string.EE_IDENTITY_SERVICE_LOGOUT_ALERT_TITLE),
                text(d, R.string.EE_IDENTITY_SERVICE_LOGOUT_ALERT_TEXT), text(d, R.string.EE_IDENTITY_SERVICE_LOGOUT_ALERT_BUTTON)), d.texts());
        assertTrue(d.tile("lu-home-stamps").getGlobalVisibleRect(new android.graphics.Rect()));
    }
}
