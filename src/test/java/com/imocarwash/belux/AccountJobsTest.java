package com.imocarwash.belux;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Test
    public void explore() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        AppDriver d = AppDriver.start();
        System.out.println("SCREEN0 " + d.texts());
        d.tap("Account");
        System.out.println("SCREEN1 " + d.texts());
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) d.activity).getSupportFragmentManager().getFragments()) System.out.println("FRAG " + f + " " + f.isVisible() + " " + f.getView());
        d.click(d.app.getString(R.string.EE_CREATE_ACCOUNT_BUTTON_TITLE));
        System.out.println("SCREEN2 " + d.texts());
        d.type(R.id.fragment_register_email, "ann@example.com");
        ((com.vallera.podifi.android.client.whitelabel.lib.ui.views.CustomPasswordEditor) d.root().findViewById(R.id.fragment_register_password)).setText("Secret#123");
        d.click(R.id.fragment_register_complete_button);
        System.out.println("SCREEN3 " + d.texts() + " consumer " + d.app.sdk.getConsumer());
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
