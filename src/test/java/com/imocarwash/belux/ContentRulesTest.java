package com.imocarwash.belux;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.screens.HeroImagesFragment;
import com.vallera.podifi.android.sdk.model.Configuration;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentRulesTest {

    private static String tiles(AppDriver driver) {
        HeroImagesFragment home = (HeroImagesFragment) ((FragmentActivity) driver.activity)
                .getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView grid = home.recyclerView;
        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        driver.settle();
        StringBuilder out = new StringBuilder(home.adapter.currentStyle.getClass().getSimpleName());
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
            out.append(' ').append(layout.getSpanSizeLookup().getSpanSize(i)).append(':')
                    .append(holder == null ? "-" : holder.getClass().getSimpleName() + "/" + holder.itemView.getWidth() + "/" + (holder.itemView.getTag() == null ? null : ((com.vallera.podifi.android.sdk.model.HeroImage) holder.itemView.getTag()).getHeroImageKey()) + "/" + holder.itemView.getContentDescription());
        }
        return out.append(" rv=").append(grid.getWidth()).toString();
    }

    private static void style(AppDriver driver, String style) {
        Map<String, Object> values = new HashMap<>(driver.app.appCache.getSettings().configuration.asMap());
        values.put("heroStyle", style);
        driver.app.appCache.setConfiguration(Configuration.get(values));
        driver.settle();
    }

    @Test
    public void probe() {
        AppDriver driver = AppDriver.start();
        System.out.println("PROBE grid " + tiles(driver));
        for (String s : new String[]{"list", "1plus2", "1fullsize", "1fullsizesquare", "mosaic", "grid"}) {
            style(driver, s);
            System.out.println("PROBE " + s + " " + tiles(driver));
        }
    }
}
