package com.imocarwash.belux;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SitesJobsTest {

    @Test
    public void explore() {
        AppDriver d = AppDriver.start();
        System.out.println("HOME " + d.texts());
        d.tap("Sites");
        System.out.println("SITES " + d.texts());
        dump(d.root(), "");
        d.tap("Invite");
        System.out.println("INVITE " + d.texts());
    }

    static String name(android.view.View v) { try { return v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return "-"; } }

    static void dump(android.view.View v, String ind) {
        if (!v.isShown()) return;
        System.out.println(ind + v.getClass().getSimpleName() + " id=" + name(v) + " cd=" + v.getContentDescription()
            + (v instanceof android.widget.TextView ? " t=" + ((android.widget.TextView) v).getText() : ""));
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), ind + " ");
        }
    }
}
