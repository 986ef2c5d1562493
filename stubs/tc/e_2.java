// Stand-in for the maps utility library's cluster Algorithm, under the short names the code uses:
// g() lock, i() unlock, c() clear the items, b(items) add items. See README "Stand-ins".
package tc;

import java.util.Collection;

import clustering.ClusterController;

public class e_2<T> extends ClusterController.Algorithm<T> {
    public final void g() {
        lock();
    }

    public final void i() {
        unlock();
    }

    public final void c() {
        clearItems();
    }

    public final boolean b(Collection<T> items) {
        return addItems(items);
    }
}
