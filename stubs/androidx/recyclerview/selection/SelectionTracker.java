// Stand-in for androidx.recyclerview:recyclerview-selection (not served by the registry): a
// small working replacement. The tracker keeps the selected keys of a RecyclerView; a tap on an
// item (found with the ItemDetailsLookup) selects it, or deselects it when it is selected, as far
// as the SelectionPredicate allows; without multiple selection a new selection replaces the old
// one. Observers hear every change, and the changed rows are rebound. See README "Stand-ins".
package androidx.recyclerview.selection;

import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SelectionTracker<K> {
    private final RecyclerView recyclerView;
    private final ItemKeyProvider<K> keyProvider;
    private final SelectionPredicate<K> predicate;
    private final Selection<K> selection = new Selection<>();
    private final List<SelectionObserver<K>> observers = new ArrayList<>();

    SelectionTracker(RecyclerView recyclerView, ItemKeyProvider<K> keyProvider, SelectionPredicate<K> predicate) {
        this.recyclerView = recyclerView;
        this.keyProvider = keyProvider;
        this.predicate = predicate;
    }

    public abstract static class SelectionPredicate<K> {
        public abstract boolean canSetStateForKey(K key, boolean nextState);

        public abstract boolean canSetStateAtPosition(int position, boolean nextState);

        public abstract boolean canSelectMultiple();
    }

    public abstract static class SelectionObserver<K> {
        public void onItemStateChanged(K key, boolean selected) {
        }

        public void onSelectionChanged() {
        }
    }

    public void addObserver(SelectionObserver<K> observer) {
        observers.add(observer);
    }

    public boolean isSelected(K key) {
        return key != null && selection.contains(key);
    }

    public boolean select(K key) {
        if (selection.contains(key) || !predicate.canSetStateForKey(key, true)) {
            return false;
        }
        if (!predicate.canSelectMultiple()) {
            for (K other : new ArrayList<>(selection.keys)) {
                setState(other, false);
            }
        }
        setState(key, true);
        notifyChanged();
        return true;
    }

    public boolean deselect(K key) {
        if (!selection.contains(key) || !predicate.canSetStateForKey(key, false)) {
            return false;
        }
        setState(key, false);
        notifyChanged();
        return true;
    }

    public boolean setItemsSelected(Iterable<K> keys, boolean selected) {
        boolean changed = false;
        for (K key : keys) {
            if (selection.contains(key) != selected && predicate.canSetStateForKey(key, selected)) {
                setState(key, selected);
                changed = true;
            }
        }
        if (changed) {
            notifyChanged();
        }
        return changed;
    }

    public boolean clearSelection() {
        if (selection.isEmpty()) {
            return false;
        }
        for (K key : new ArrayList<>(selection.keys)) {
            setState(key, false);
        }
        notifyChanged();
        return true;
    }

    private void setState(K key, boolean selected) {
        if (selected) {
            selection.keys.add(key);
        } else {
            selection.keys.remove(key);
        }
        int position = keyProvider.getPosition(key);
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter != null && position != RecyclerView.NO_POSITION) {
            adapter.notifyItemChanged(position);
        }
        for (SelectionObserver<K> observer : observers) {
            observer.onItemStateChanged(key, selected);
        }
    }

    private void notifyChanged() {
        for (SelectionObserver<K> observer : observers) {
            observer.onSelectionChanged();
        }
    }

    private void onTap(ItemDetailsLookup.ItemDetails<K> details) {
        K key = details.getSelectionKey();
        if (key == null) {
            return;
        }
        boolean next = !selection.contains(key);
        if (!predicate.canSetStateAtPosition(details.getPosition(), next)) {
            return;
        }
        if (next) {
            select(key);
        } else {
            deselect(key);
        }
    }

    public static final class Builder<K> {
        private final RecyclerView recyclerView;
        private final ItemKeyProvider<K> keyProvider;
        private final ItemDetailsLookup<K> detailsLookup;
        private SelectionPredicate<K> predicate = new SelectionPredicate<K>() {
            @Override
            public boolean canSetStateForKey(K key, boolean nextState) {
                return true;
            }

            @Override
            public boolean canSetStateAtPosition(int position, boolean nextState) {
                return true;
            }

            @Override
            public boolean canSelectMultiple() {
                return true;
            }
        };

        /**
         * selectionId and storage are ignored here, so the selection is never saved or restored
         * with instance state, unlike the library, where these let it survive a configuration
         * change.
         */
        public Builder(String selectionId, RecyclerView recyclerView, ItemKeyProvider<K> keyProvider,
                       ItemDetailsLookup<K> detailsLookup, StorageStrategy<K> storage) {
            this.recyclerView = recyclerView;
            this.keyProvider = keyProvider;
            this.detailsLookup = detailsLookup;
        }

        public Builder<K> withSelectionPredicate(SelectionPredicate<K> predicate) {
            this.predicate = predicate;
            return this;
        }

        public SelectionTracker<K> build() {
            final SelectionTracker<K> tracker = new SelectionTracker<>(recyclerView, keyProvider, predicate);
            final GestureDetector taps = new GestureDetector(recyclerView.getContext(),
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            ItemDetailsLookup.ItemDetails<K> details = detailsLookup.getItemDetails(e);
                            if (details == null) {
                                return false;
                            }
                            tracker.onTap(details);
                            return true;
                        }
                    });
            // A single tap on an item toggles it even when nothing is selected yet, unlike the
            // library, where touch selection starts with a long press and taps only toggle items
            // once a selection exists.
            recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    taps.onTouchEvent(e);
                    return false;
                }
            });
            return tracker;
        }
    }
}
