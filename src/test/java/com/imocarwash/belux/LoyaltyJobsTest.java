package com.imocarwash.belux;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.vallera.podifi.android.sdk.model.Consumer;
import com.vallera.podifi.android.sdk.model.Redemption;
import com.vallera.podifi.android.sdk.model.HeroImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoyaltyJobsTest {
    @Test
    public void explore() {
        AppDriver d = new AppDriver();
        d.app.sdk.updateConsumer(m -> System.out.println("REG " + m), new Consumer.Builder().setEmail("ann@example.com").setPassword("Secret123!").build());
        shadowOf(Looper.getMainLooper()).idle();
        d.app.sdk.redeem(m -> System.out.println("RED " + m), new Redemption("WASH-1001"));
        shadowOf(Looper.getMainLooper()).idle();
        d.open(d.app.getPackageManager().getLaunchIntentForPackage(d.app.getPackageName()));
        d.follow();
        System.out.println("ACT " + d.activity.getClass().getName());
        System.out.println("TEXTS " + d.texts());
        System.out.println("CONSUMER " + d.app.getConsumer());
        dump(d.root(), "");
        View tile = tile(d.root(), "LOYALTY");
        System.out.println("TILE " + tile);
        tile.performClick();
        d.settle();
        System.out.println("TEXTS2 " + d.texts());
        dump(d.root(), "");
    }

    static View tile(View v, String screen) {
        if (v.getTag() instanceof HeroImage && ((HeroImage) v.getTag()).getScreen().name().equals(screen)) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) { View f = tile(g.getChildAt(i), screen); if (f != null) return f; }
        }
        return null;
    }

    static String name(View v) { try { return v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return "-"; } }
    static void dump(View v, String ind) {
        if (!v.isShown()) return;
        System.out.println(ind + v.getClass().getSimpleName() + " id=" + name(v) + " cd=" + v.getContentDescription()
            + " tag=" + v.getTag() + (v instanceof android.widget.TextView ? " t=" + ((android.widget.TextView) v).getText() : ""));
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), ind + " ");
        }
    }
}
