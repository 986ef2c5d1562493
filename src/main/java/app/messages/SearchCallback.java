/*
 * Routes an SDK search result either to the application or to the invite screen, as chosen by the
 * kind fixed at construction. For the invite screen, the list is rebuilt from scratch on each
 * result, on the thread that owns the view. The adapter's own item list is then replaced and
 * redrawn.
 */
package app.messages;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.imocarwash.belux.R;
import com.vallera.podifi.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.podifi.android.sdk.message.MessageListener;
import com.vallera.podifi.android.sdk.message.SearchResultMessage;
import com.vallera.podifi.android.sdk.model.Invite;

import java.util.ArrayList;
import java.util.List;

import app.screens.InviteFragment;

/**
 * Result of an SDK search. Built with the application (kind 0) it is the app's main search:
 * the application stores every type of the result. Built with the invite screen it fills the
 * invite list: header, invite count, the invites and an "add" slot when more are allowed.
 */
public final class SearchCallback implements MessageListener<SearchResultMessage> {

    /**
     * Each constructor sets target and kind together, and onMessage casts target according to
     * kind.
     */
    public final Object target;
    public final int kind;

    public SearchCallback(WhiteLabelApplication application, int kind) {
        this.target = application;
        this.kind = kind;
    }

    public SearchCallback(InviteFragment fragment) {
        this.target = fragment;
        this.kind = 1;
    }

    @Override
    public final void onMessage(SearchResultMessage message) {
        if (kind == 0) {
            ((WhiteLabelApplication) target).handleSearchResult(message, false);
            return;
        }
        final InviteFragment fragment = (InviteFragment) target;
        final View view = fragment.getView();
        // With no view, the result is dropped and hideProgress is never called.
        if (view == null) {
            return;
        }
        view.post(() -> {
            fragment.hideProgress();
            RecyclerView list = view.findViewById(R.id.invite_list);
            // This check runs before the adapter cast below, so a missing list or a different
            // adapter ends the update quietly.
            if (list == null || !(list.getAdapter() instanceof InviteFragment.InviteAdapter)) {
                return;
            }
            List<InviteFragment.InviteItem> items = new ArrayList<>();
            items.add(new InviteFragment.InviteItem(InviteFragment.Section.HEADER, null));
            items.add(new InviteFragment.InviteItem(InviteFragment.Section.INVITE_COUNT, null));
            // A failed or empty result still produces the header, the count and the add slot, and
            // any invites shown before are removed.
            if (message.getType() == SearchResultMessage.Type.SUCCESS && message.getResult() != null
                    && message.getResult().getInvites() != null) {
                for (Invite invite : message.getResult().getInvites()) {
                    items.add(new InviteFragment.InviteItem(InviteFragment.Section.INVITE, invite));
                }
            }
            fragment.appendAddInviteButton(items);
            InviteFragment.InviteAdapter adapter = (InviteFragment.InviteAdapter) list.getAdapter();
            // The adapter's list is cleared and refilled in place, then the whole list is redrawn.
            adapter.getItems().clear();
            adapter.getItems().addAll(items);
            adapter.notifyDataSetChanged();
        });
    }
}
