package com.imocarwash.belux;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.vallera.podifi.android.sdk.model.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {

    static String frags(AppDriver d) {
        StringBuilder b = new StringBuilder();
        for (Fragment f : ((FragmentActivity) d.activity).getSupportFragmentManager().getFragments()) {
            b.append(f.getClass().getSimpleName()).append(f.isVisible() ? "+ " : "- ");
        }
        return b.toString();
    }

    static void show(AppDriver d, String label) {
        System.out.println("STEP " + label + ": " + d.activity.getClass().getSimpleName() + " [" + frags(d) + "] " + d.texts()
                + " toast=" + ShadowToast.getTextOfLatestToast());
    }

    static void dump(android.view.View v, String ind) {
        if (!v.isShown()) return;
        String id; try { id = v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { id = "-"; }
        System.out.println("DUMP " + ind + v.getClass().getSimpleName() + " " + id + (v.getTag() != null ? " tag=" + v.getTag() : "") + (v.hasOnClickListeners() ? " CLICK" : "") + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : ""));
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
    }

    @Test
    public void exploreLoggedOut() {
        AppDriver d = AppDriver.start();
        show(d, "home");
        dump(d.root(), "");
        for (String s : new String[]{"Offers", "Wallet", "Account"}) {
            try { d.tap(s); show(d, s); } catch (Throwable t) { t.printStackTrace(System.out); }
        }
        try { d.tap("Create account"); show(d, "create"); } catch (Throwable t) { t.printStackTrace(System.out); }
    }

    @Test
    public void exploreLoggedIn() {
        AppDriver d = AppDriver.start();
        d.app.sdk.updateConsumer(null, new Consumer.Builder().setEmail("ann@example.com").setPassword("Secret-pass1").build());
        d.settle();
        show(d, "home-in");
        try { d.tap("Offers"); show(d, "Offers"); } catch (Throwable t) { t.printStackTrace(System.out); }
        try { d.tap("Half-price wax"); show(d, "detail"); } catch (Throwable t) { t.printStackTrace(System.out); }
        try { d.tap("Wallet"); show(d, "Wallet"); } catch (Throwable t) { t.printStackTrace(System.out); }
    }
}
