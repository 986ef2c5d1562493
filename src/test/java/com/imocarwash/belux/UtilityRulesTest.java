/*
 * Robolectric tests of the shared helpers and the stamp grid; only the stamp and preference tests
 * launch the app, while the validity and distance tests build an AppDriver just for its app
 * context and the barcode test needs none. The stamp test seeds an account and two redemptions
 * through the SDK on one driver, lets the main looper run, then starts a second driver that walks
 * the screens to the grid. The other tests feed fixed inputs straight to the helpers and compare
 * the strings they return. HOUR and DAY give the millisecond offsets of the expiry dates.
 */
package com.imocarwash.belux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallera.podifi.android.client.whitelabel.lib.utils.AppPreferences;
import com.vallera.podifi.android.client.whitelabel.lib.utils.LocationUtils;
import com.vallera.podifi.android.client.whitelabel.lib.utils.RewardCardViewPopulator;
import com.vallera.podifi.android.client.whitelabel.lib.utils.UiHelper;
import com.vallera.podifi.android.sdk.model.Consumer;
import com.vallera.podifi.android.sdk.model.Redemption;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import loyalty.Stamp;
import loyalty.StampGridAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules of the shared utilities and the stamp grid that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilityRulesTest {

    /**
     * 3,600,000 ms; DAY below is 86,400,000 ms.
     */
    private static final long HOUR = 60 * 60 * 1000L;
    private static final long DAY = 24 * HOUR;

    // The stamp card of 5 (the reward tier's point value) with 2 stamps: once the server's stamp
    // image is measured, 5 stamps, the first 2 collected and the rest grey, the reward's own image
    // and name on the 5th, and no stamp to tap before the reward is reached.
    @Test
    public void stampGridLaysOutCollectedStampsAndTheRewardStamp() throws InterruptedException {
        // A driver that is not started is enough to reach the SDK; the callbacks are empty because
        // only the stored state matters.
        AppDriver d = new AppDriver();
        d.app.sdk.updateConsumer(m -> { }, new Consumer.Builder().setEmail("ann@example.com").setPassword("Secret#123").build());
        d.app.sdk.redeem(m -> { }, new Redemption("WASH-1001"));
        d.app.sdk.redeem(m -> { }, new Redemption("WASH-1002"));
        // Runs the work the SDK calls posted, so the consumer and both redemptions exist before
        // the app is started on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        d = AppDriver.start();
        d.tap("Wallet");
        d.tap("Wash club");
        GridView grid = null;
        RecyclerView list = d.root().findViewById(R.id.base_detail_list);
        // RecyclerView only creates rows near the screen, so each row is scrolled to and settled
        // until a shown GridView turns up; the loop stops at the first one or after the last row.
        for (int i = 0; grid == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            d.settle();
            grid = (GridView) d.findView(v -> v instanceof GridView && v.isShown());
        }
        assertNotNull("no stamp grid on " + d.texts(), grid);
        StampGridAdapter stamps = (StampGridAdapter) grid.getAdapter();
        // Polls up to 50 times at 100 ms, about 5 seconds, settling each time so the main looper
        // can apply the count once the stamp image is measured.
        for (int i = 0; i < 50 && stamps.getCount() != 5; i++) {
            Thread.sleep(100);
            d.settle();
        }
        assertEquals(5, stamps.getCount());
        List<String> descriptions = new ArrayList<>();
        // With 2 redemptions on a card of 5, stamps 0 and 1 are collected, only stamp 4 carries
        // the reward name and reward image, and every stamp but 4 triggers on its own.
        for (int i = 0; i < 5; i++) {
            Stamp stamp = (Stamp) stamps.getItem(i);
            assertEquals("stamp " + i, i < 2, stamp.getCollected());
            assertEquals("stamp " + i, i == 4 ? "Free wash" : null, stamp.getRewardName());
            assertEquals("stamp " + i, i != 4, stamp.getAutoTrigger());
            assertTrue(stamp.getImageUrl().endsWith(i == 4 ? "/stamp-reward.png" : "/stamp.png"));
            // A null convertView makes the adapter build a fresh row for each stamp.
            ImageView image = stamps.getView(i, null, grid).findViewById(R.id.loyalty_stamp_template_simple_item_iv);
            descriptions.add(String.valueOf(image.getContentDescription()));
            assertFalse(image.hasOnClickListeners());
            // Stamps 2, 3 and 4 are not collected, so only they are greyed by a colour filter.
            assertEquals("stamp " + i, i >= 2, image.getColorFilter() != null);
        }
        String collected = d.app.getString(R.string.EE_STAMP_COLLECTED);
        String empty = d.app.getString(R.string.EE_STAMP);
        assertEquals(Arrays.asList(collected, collected, empty, empty, empty), descriptions);
    }

    // RewardCardViewPopulator.getValidityText: the expiry line of offer and loyalty cards.
    @Test
    public void validityTextCountsWholeDaysLeft() {
        AppDriver d = new AppDriver();
        // Each date is an offset from one reading of the clock: an hour ago gives null, 2 hours
        // gives "Ends today", a day and 20 hours still counts as 1 day, 7 days and 23 hours as 7.
        long now = System.currentTimeMillis();
        RewardCardViewPopulator.Companion cards = RewardCardViewPopulator.Companion;
        assertNull(cards.getValidityText(d.app, new Date(now - HOUR)));
        assertEquals("Ends today", cards.getValidityText(d.app, new Date(now + 2 * HOUR)));
        assertEquals("1 day left", cards.getValidityText(d.app, new Date(now + DAY + 20 * HOUR)));
        assertEquals("7 days left", cards.getValidityText(d.app, new Date(now + 7 * DAY + 23 * HOUR)));
        // At 8 days and an hour the text is the date itself in dd/MM/yyyy form.
        Date later = new Date(now + 8 * DAY + HOUR);
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(later), cards.getValidityText(d.app, later));
    }

    // LocationUtils.getDistanceString/getDistanceUnit: the distance a site row and card show.
    @Test
    public void distanceIsShownInTheAppsUnit() {
        AppDriver d = new AppDriver();
        Location here = new Location("test");
        here.setLatitude(50.8467);
        here.setLongitude(4.3525);
        Location site = new Location("test");
        site.setLatitude(51.2194);
        site.setLongitude(4.4025);
        // Both strings are computed from this straight-line distance: kilometres divide it by
        // 1000, miles multiply it by 0.00062137, each with two decimals.
        float metres = here.distanceTo(site);
        assertEquals(String.format(Locale.ENGLISH, "%.2f", metres / 1000.0), LocationUtils.getDistanceString(here, site, true));
        assertEquals(String.format(Locale.ENGLISH, "%.2f", metres * 0.00062137), LocationUtils.getDistanceString(here, site, false));
        // A missing starting point or the same point gives "0.00", while a missing site gives
        // null.
        assertEquals("0.00", LocationUtils.getDistanceString(null, site, true));
        assertEquals("0.00", LocationUtils.getDistanceString(here, here, true));
        assertNull(LocationUtils.getDistanceString(here, null, true));
        assertEquals("km", LocationUtils.getDistanceUnit(d.app));
    }

    // UiHelper.addReadabilitySpaces: the barcode number under a card's barcode, in groups.
    @Test
    public void barcodeNumberIsGroupedForReading() {
        // Eight digits come back as two groups of 4, fifteen as three of 5 and nine as three of 3,
        // each group led by a space; seven digits come back unchanged.
        assertEquals(" 1234 5678", UiHelper.addReadabilitySpaces("12345678"));
        assertEquals(" 12345 67890 12345", UiHelper.addReadabilitySpaces("123456789012345"));
        assertEquals(" 123 456 789", UiHelper.addReadabilitySpaces("123456789"));
        assertEquals("1234567", UiHelper.addReadabilitySpaces("1234567"));
        assertNull(UiHelper.addReadabilitySpaces(null));
    }

    // AppPreferences: the configuration saved at a sync is what the next start reads before the
    // server answers; the last external login type comes back as stored, NONE (4) when none is.
    @Test
    public void preferencesComeBackAsStored() {
        AppDriver d = AppDriver.start();
        // A second AppPreferences on the same app reads what the started app saved, as a new start
        // would.
        AppPreferences next = new AppPreferences(d.app, d.app.permissionHelper);
        assertNotNull(next.loadAppConfiguration());
        Bundle saved = next.loadAppConfiguration().preferences;
        Bundle synced = d.app.appCache.getConfiguration().preferences;
        assertTrue(synced.size() > 0);
        assertEquals(synced.keySet(), saved.keySet());
        for (String key : synced.keySet()) {
            // Values are compared through String.valueOf, so the same text passes whatever object
            // the Bundle holds.
            assertEquals(key, String.valueOf(synced.get(key)), String.valueOf(saved.get(key)));
        }

        assertEquals(4, next.getExternalLoginType());
        // Each value set through the app's own userPrefs is read back at once by the second
        // instance.
        d.app.userPrefs.setExternalLoginType(2);
        assertEquals(2, next.getExternalLoginType());
        d.app.userPrefs.setExternalLoginType(1);
        assertEquals(1, next.getExternalLoginType());
    }
}
