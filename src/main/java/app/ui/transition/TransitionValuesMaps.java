package app.ui.transition;

import android.util.SparseArray;
import android.view.View;

import androidx.collection.ArrayMap;
import androidx.collection.LongSparseArray;

/**
 * All values captured for one side of a transition, and the views by the keys they can be matched
 * on: transition name, view id and list item id.
 */
public final class TransitionValuesMaps {
    public final ArrayMap<View, TransitionValues> viewValues = new ArrayMap<>();
    public final SparseArray<View> idValues = new SparseArray<>();
    public final LongSparseArray<View> itemIdValues = new LongSparseArray<>();
    public final ArrayMap<String, View> nameValues = new ArrayMap<>();

    void clear() {
        viewValues.clear();
        idValues.clear();
        itemIdValues.clear();
        nameValues.clear();
    }
}
