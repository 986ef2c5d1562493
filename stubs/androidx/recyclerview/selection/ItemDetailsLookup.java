// Stand-in for androidx.recyclerview:recyclerview-selection (not served by the registry): finds
// the item under a touch. See SelectionTracker and README "Stand-ins".
package androidx.recyclerview.selection;

import android.view.MotionEvent;

public abstract class ItemDetailsLookup<K> {
    /** The item under the event, or null when the event is not over an item. */
    public abstract ItemDetails<K> getItemDetails(MotionEvent e);

    public abstract static class ItemDetails<K> {
        public abstract int getPosition();

        public abstract K getSelectionKey();
    }
}
