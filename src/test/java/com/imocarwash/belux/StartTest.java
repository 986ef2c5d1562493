package com.imocarwash.belux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import app.screens.HeroImagesFragment;
import com.vallera.podifi.android.client.whitelabel.lib.ui.activity.WhiteLabelMainActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app starts from its launcher to its first screen with the channel's content. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensHomeWithTheChannelsMenuAndTiles() {
        AppDriver driver = AppDriver.start();

        assertTrue(driver.activity instanceof WhiteLabelMainActivity);
        // The bottom menu shows the channel's menu images, in their order.
        assertTrue(driver.texts().containsAll(Arrays.asList("Home", "Offers", "Sites", "Wallet", "Invite", "Account")));
        // Login is not enforced, so home shows the tiles of the channel's home images.
        HeroImagesFragment home = (HeroImagesFragment) ((FragmentActivity) driver.activity)
                .getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals(6, driver.app.appCache.getHeroImages().size());
        assertEquals(driver.app.appCache.getHeroImages().size(), home.heroImages.size());
    }
}
