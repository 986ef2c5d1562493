// Stand-in for androidx.recyclerview:recyclerview-selection (not served by the registry): maps
// adapter positions to selection keys and back. See SelectionTracker and README "Stand-ins".
package androidx.recyclerview.selection;

public abstract class ItemKeyProvider<K> {
    public static final int SCOPE_MAPPED = 0;
    public static final int SCOPE_CACHED = 1;

    private final int scope;

    protected ItemKeyProvider(int scope) {
        this.scope = scope;
    }

    public abstract K getKey(int position);

    /** The adapter position of the key, or RecyclerView.NO_POSITION. */
    public abstract int getPosition(K key);
}
