package androidx.emoji2.text;

import android.view.View;

import com.vallera.podifi.android.client.whitelabel.lib.ui.views.BannerView;
import com.vallera.podifi.android.client.whitelabel.lib.utils.SearchPresenter;

/**
 * A small posted task: 3 brings the wallet banner up to date through the search presenter.
 */
public final class f implements Runnable {
    private final SearchPresenter presenter;
    private final BannerView bannerView;
    private final int action;

    public f(SearchPresenter presenter, BannerView bannerView, View view, int action) {
        this.presenter = presenter;
        this.bannerView = bannerView;
        this.action = action;
    }

    @Override
    public void run() {
        if (action != 3) {
            throw new IllegalStateException("No action " + action);
        }
        presenter.bindBanner(bannerView);
    }
}
