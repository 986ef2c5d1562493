package com.imocarwash.belux;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.vallera.podifi.android.sdk.model.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SitesJobsTest {

    @Test
    public void exploreMap() {
        AppDriver d = AppDriver.start();
        d.tap("Sites");
        try {
            View pin = find(d.root(), "Brussels Centre");
            pin.performClick();
            d.settle();
            System.out.println("PIN " + d.texts());
            dump(d.root(), "");
            System.out.println("STARTED " + d.peekStarted());
            android.content.Intent geo = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("geo:0,0"));
            shadowOf(d.app.getPackageManager()).addResolveInfoForIntent(geo, new android.content.pm.ResolveInfo());
            View nav = d.activity.findViewById(R.id.base_detail_primary_button);
            System.out.println("NAVBTN " + nav + " " + nav.isShown() + " " + ((android.widget.TextView) nav).getText()); nav.performClick(); d.settle(); System.out.println("NAVSTART " + d.peekStarted());
        } catch (Throwable e) { e.printStackTrace(System.out); }
        try {
            d.activity.onBackPressed(); d.settle();
            d.click(R.id.search_button);
            System.out.println("SEARCH " + d.texts());
            ((androidx.appcompat.widget.SearchView) d.activity.findViewById(R.id.search_view)).setQuery("harbour", false);
            d.settle();
            System.out.println("SEARCHED " + d.texts());
        } catch (Throwable e) { e.printStackTrace(System.out); }
    }

    public void xexploreInvite() {
        AppDriver d0 = new AppDriver();
        d0.app.sdk.updateConsumer(m -> {}, new Consumer.Builder().setEmail("ann@example.com").setPassword("Secret-pass-1").build());
        AppDriver d = AppDriver.start();
        d.tap("Invite");
        System.out.println("INVITE " + d.texts());
        try {
            d.tap("+");
            Dialog dlg = ShadowDialog.getLatestDialog();
            System.out.println("DIALOG " + dlg);
            dump(dlg.getWindow().getDecorView(), "");
            ((EditText) dlg.findViewById(R.id.editor)).setText("Bob");
            ((AlertDialog) dlg).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            d.settle();
            System.out.println("AFTER " + d.texts() + " started " + d.peekStarted() + " " + (d.peekStarted() == null ? "" : d.peekStarted().getExtras()));
        } catch (Throwable e) { e.printStackTrace(System.out); }
    }

    static View find(View v, String cd) {
        if (cd.equals(String.valueOf(v.getContentDescription()))) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) { View f = find(g.getChildAt(i), cd); if (f != null) return f; }
        }
        return null;
    }

    static String name(View v) { try { return v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return "-"; } }

    static void dump(View v, String ind) {
        if (!v.isShown()) return;
        System.out.println(ind + v.getClass().getSimpleName() + " id=" + name(v) + " cd=" + v.getContentDescription()
            + (v instanceof android.widget.TextView ? " t=" + ((android.widget.TextView) v).getText() : ""));
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), ind + " ");
        }
    }
}
