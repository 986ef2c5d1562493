// Stand-in for androidx.recyclerview:recyclerview-selection (not served by the registry): maps
// adapter positions to selection keys and back. See SelectionTracker and README "Stand-ins".
package androidx.recyclerview.selection;

public abstract class ItemKeyProvider<K> {
    public static final int SCOPE_MAPPED = 0;

    protected ItemKeyProvider(int scope) {
    }

    public abstract K getKey(int position);

    /** The adapter position of the key, or RecyclerView.NO_POSITION. */
    public abstract int getPosition(K key);
}
