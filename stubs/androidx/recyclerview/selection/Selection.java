// Stand-in for androidx.recyclerview:recyclerview-selection (not served by the registry): the
// selected keys, in the order they were selected. See SelectionTracker and README "Stand-ins".
package androidx.recyclerview.selection;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class Selection<K> implements Iterable<K> {
    final Set<K> keys = new LinkedHashSet<>();

    public int size() {
        return keys.size();
    }

    public boolean isEmpty() {
        return keys.isEmpty();
    }

    public boolean contains(K key) {
        return keys.contains(key);
    }

    @Override
    public Iterator<K> iterator() {
        return keys.iterator();
    }

    @Override
    public String toString() {
        return "Selection" + keys;
    }
}
