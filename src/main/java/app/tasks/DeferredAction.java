package app.tasks;

import app.screens.BasePagingListFragment;
import app.screens.WalletListFragment;

import com.vallera.podifi.android.client.whitelabel.lib.utils.DisplayableCard;

import java.util.ArrayList;

/**
 * Wallet work run on the main thread, chosen by kind: 4 takes a deleted card off the wallet list
 * and lists the wallet again from the cache.
 */
public final class DeferredAction implements Runnable {
    public final WalletListFragment fragment;
    public final DisplayableCard card;
    public final int kind;

    public DeferredAction(WalletListFragment fragment, DisplayableCard card, int kind) {
        this.fragment = fragment;
        this.card = card;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 4 || !fragment.isAdded()) {
            return;
        }
        BasePagingListFragment.PagingAdapter adapter = fragment.adapter;
        if (adapter != null) {
            ArrayList<DisplayableCard> items = adapter.getItems();
            for (int i = items.size() - 1; i >= 0; i--) {
                if (items.get(i).matches(card)) {
                    items.remove(i);
                    adapter.notifyItemRemoved(i);
                }
            }
        }
        fragment.updateWalletList();
    }
}
