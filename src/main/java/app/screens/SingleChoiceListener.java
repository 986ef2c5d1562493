package app.screens;

import androidx.recyclerview.widget.GridLayoutManager;

/** The home tile grid's span sizes: each tile takes the span its current style gives it. */
public final class SingleChoiceListener extends GridLayoutManager.SpanSizeLookup {
    public final HeroImagesFragment.HeroAdapter adapter;

    public SingleChoiceListener(HeroImagesFragment.HeroAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getSpanSize(int position) {
        return adapter.currentStyle == null ? 1 : adapter.currentStyle.getSpanCount(position);
    }
}
