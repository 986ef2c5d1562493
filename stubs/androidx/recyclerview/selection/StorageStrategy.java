// Stand-in for androidx.recyclerview:recyclerview-selection (not served by the registry): how
// selection keys are stored; here the key type, for Parcelable keys. See README "Stand-ins".
package androidx.recyclerview.selection;

import android.os.Parcelable;

public final class StorageStrategy<K> {
    final Class<K> keyType;

    private StorageStrategy(Class<K> keyType) {
        this.keyType = keyType;
    }

    public static <K extends Parcelable> StorageStrategy<K> createParcelableStorage(Class<K> keyType) {
        return new StorageStrategy<>(keyType);
    }
}
