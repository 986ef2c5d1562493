package lists;

import app.screens.BasePagingListFragment;

import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayableCard;

import java.util.ArrayList;

/**
 * Redraws one card of a paging list on the main thread (the card changed, e.g. it left the
 * wallet): the row holding the same card takes the new version.
 */
public final class ItemUpdateRunnable implements Runnable {
    public final BasePagingListFragment fragment;
    public final DisplayableCard card;

    public ItemUpdateRunnable(BasePagingListFragment fragment, DisplayableCard card) {
        this.fragment = fragment;
        this.card = card;
    }

    @Override
    public void run() {
        BasePagingListFragment.PagingAdapter adapter = fragment.adapter;
        if (adapter == null) {
            return;
        }
        ArrayList<DisplayableCard> items = adapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).matches(card)) {
                items.set(i, card);
                adapter.notifyItemChanged(i);
            }
        }
    }
}
