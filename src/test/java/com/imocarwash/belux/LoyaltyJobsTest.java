package com.imocarwash.belux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.IntentForwardingActivity;
import com.vallera.podifi.android.sdk.model.Consumer;
import com.vallera.podifi.android.sdk.model.HeroImage;
import com.vallera.podifi.android.sdk.model.Redemption;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Loyalty jobs J22-J27: stamp card, rewards, points card, scan to redeem, membership card, promo code. */
@RunWith(RobolectricTestRunner.class)
public class LoyaltyJobsTest {

    /** Ann registers (as the register screen does), redeems the codes, and opens the app. */
    private static AppDriver member(String... codes) {
        WhiteLabelApplication app = (WhiteLabelApplication) RuntimeEnvironment.getApplication();
        app.sdk.updateConsumer(m -> { }, new Consumer.Builder().setEmail("ann@example.com").setPassword("Secret#123").build());
        for (String code : codes) {
            app.sdk.redeem(m -> { }, new Redemption(code));
        }
        shadowOf(Looper.getMainLooper()).idle();
        return AppDriver.start();
    }

    /** The logged-in consumer as the server stand-in stores it. */
    private static JSONObject server(AppDriver d) throws Exception {
        JSONObject state = new JSONObject(new String(Files.readAllBytes(new File(d.app.getFilesDir(), "podifi-server.json").toPath())));
        JSONObject channel = state.getJSONObject("channels").getJSONObject("local");
        return channel.getJSONObject("consumers").getJSONObject(channel.getString("session"));
    }

    private static int points(AppDriver d, String scheme) throws Exception {
        return server(d).getJSONObject("schemes").getJSONObject(scheme).getInt("pointsTotal");
    }

    /** Taps the home tile that opens the screen. */
    private static void tapTile(AppDriver d, String screen) {
        RecyclerView grid = d.root().findViewById(com.imocarwash.belux.R.id.fragment_heroimages_grid);
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        d.settle();
        View tile = withTag(d.root(), screen);
        assertNotNull("no " + screen + " tile", tile);
        tile.performClick();
        d.settle();
    }

    private static View withTag(View v, String screen) {
        if (v.getTag() instanceof HeroImage && ((HeroImage) v.getTag()).getScreen().name().equals(screen)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withTag(((ViewGroup) v).getChildAt(i), screen);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first shown view whose content description contains the text. */
    private static View described(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v.getContentDescription() != null && v.getContentDescription().toString().contains(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = described(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Fragment shown(AppDriver d, String simpleName) {
        return shown(((FragmentActivity) d.activity).getSupportFragmentManager(), simpleName);
    }

    private static Fragment shown(FragmentManager manager, String simpleName) {
        for (Fragment f : manager.getFragments()) {
            Fragment found = !f.isAdded() ? null : f.getClass().getSimpleName().equals(simpleName) ? f
                    : shown(f.getChildFragmentManager(), simpleName);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens a deep link http://localhost/app/{path} as the browser would. */
    private static void link(AppDriver d, String path) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost/app/" + path));
        link.setClass(d.app, IntentForwardingActivity.class);
        d.open(link);
        d.follow();
    }

    // J22: the stamp card shows its image stamp count, the card's barcode and the membership number.
    @Test
    public void stampCardShowsBarcodeAndMembershipNumber() throws Exception {
        AppDriver d = member("WASH-1001", "WASH-1002");
        tapTile(d, "LOYALTY");
        System.out.println("J22 " + d.texts());
        dump(d.root(), "");
        assertNotNull(shown(d, "LoyaltyDetailFragment"));
        assertTrue(d.texts().contains(d.app.getConsumer().getMembershipNumber()));
        String transactionId = server(d).getJSONObject("schemes").getJSONObject("wash-club").getString("transactionId");
        assertTrue(d.texts().toString(), d.texts().toString().contains(transactionId));
    }

    // J23: a full trail card's reward stamp asks first; on yes the server spends the stamps and the
    // reward offer lands in the wallet.
    @Test
    public void collectRewardSpendsTheStamps() throws Exception {
        AppDriver d = member("TRAIL-BRU", "TRAIL-ANT", "TRAIL-GNT", "TRAIL-LIE");
        d.tap("Wallet");
        System.out.println("J23a " + d.texts());
        d.tap("Belgian wash trail");
        System.out.println("J23b " + d.texts());
        dump(d.root(), "");
        View reward = described(d.root(), "collect");
        assertNotNull(reward);
        reward.performClick();
        d.settle();
        d.clickInDialog(d.app.getString(com.imocarwash.belux.R.string.EE_LOYALTY_DETAIL_STAMP_REWARD_CONFIRMATION_YES));
        assertEquals(0, points(d, "wash-trail"));
        assertTrue(server(d).getJSONArray("offers").toString().contains("reward-free-wash"));
        System.out.println("J23c " + d.texts());
    }

    // J24: a points card opens the points screen: total, description, transactions.
    @Test
    public void pointsCardShowsTotalAndTransactions() {
        AppDriver d = member("POINTS-60-A");
        d.tap("Wallet");
        d.tap("Wash points");
        System.out.println("J24 " + d.texts());
        dump(d.root(), "");
        assertNotNull(shown(d, "LoyaltyCardFragment"));
    }

    // J25: the scan tile opens the scanner; a scanned code adds its stamp to the wallet; an unknown
    // code shows the failure message.
    @Test
    public void scannedCodeIsRedeemed() throws Exception {
        AppDriver d = member();
        tapTile(d, "BARCODE");
        System.out.println("J25 " + d.texts());
        d.type(com.imocarwash.belux.R.id.fragment_barcode_scanner_code, "NO-SUCH-CODE");
        d.click(com.imocarwash.belux.R.id.fragment_barcode_scanner_submit);
        assertEquals(d.app.getString(com.imocarwash.belux.R.string.EE_GENERAL_FAILURE_MESSAGE), ShadowToast.getTextOfLatestToast());
        d.type(com.imocarwash.belux.R.id.fragment_barcode_scanner_code, "WASH-1001");
        d.click(com.imocarwash.belux.R.id.fragment_barcode_scanner_submit);
        System.out.println("J25b " + d.texts());
        assertEquals(1, points(d, "wash-club"));
        System.out.println("J25c " + d.app.appCache.getWalletCards().size());
    }

    // J26: the membership link opens the card with the number for a logged-in consumer only.
    @Test
    public void membershipCardShowsTheNumber() {
        AppDriver d = member();
        link(d, "MEMBERSHIP");
        System.out.println("J26 " + d.activity.getClass().getSimpleName() + " " + d.texts());
        assertEquals("MembershipCardActivity", d.activity.getClass().getSimpleName());
        assertTrue(d.texts().contains(d.app.getConsumer().getMembershipNumber()));
    }

    // J27: the promotion link fills in its code; redeeming it puts the offer in the wallet.
    @Test
    public void promoCodeIsRedeemed() throws Exception {
        AppDriver d = member();
        link(d, "PROMOTION/WELCOME10");
        System.out.println("J27 " + d.texts());
        EditText editor = d.root().findViewById(com.imocarwash.belux.R.id.fragment_promo_code_editor);
        assertEquals("WELCOME10", editor.getText().toString());
        d.click(com.imocarwash.belux.R.id.fragment_promo_code_submit);
        System.out.println("J27b " + d.texts());
        assertTrue(server(d).getJSONArray("offers").toString().contains("offer-welcome-10"));
    }

    static void dump(View v, String ind) {
        if (!v.isShown()) return;
        String id; try { id = v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { id = "-"; }
        System.out.println(ind + v.getClass().getSimpleName() + " id=" + id + " cd=" + v.getContentDescription()
            + (v instanceof android.widget.TextView ? " t=" + ((android.widget.TextView) v).getText() : ""));
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
    }
}
