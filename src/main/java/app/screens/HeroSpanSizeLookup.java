package app.screens;

import androidx.recyclerview.widget.GridLayoutManager;

import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.utils.HeroImageUtils;

/**
 * The home tile grid's span sizes: each tile takes the span its current style gives it, and the
 * carousel row (position 0 when an image has a negative order) the whole row, as wide as its pager.
 */
public final class HeroSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    public final HeroImagesFragment.HeroAdapter adapter;

    public HeroSpanSizeLookup(HeroImagesFragment.HeroAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getSpanSize(int position) {
        if (position == 0 && HeroImageUtils.hasNegativeOrder(adapter.items)) {
            return adapter.context.getResources().getInteger(R.integer.hero_image_total_span);
        }
        return adapter.currentStyle == null ? 1 : adapter.currentStyle.getSpanCount(position);
    }
}
