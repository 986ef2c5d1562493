// Stand-in for the maps utility library's ClusterManager, under the short names the code uses:
// field d is the item algorithm and c() redraws the items. clustering.ClusterController is the
// working class. See README "Stand-ins".
package sc;

public abstract class c_2<T> {
    public final tc.e_2<T> d;

    protected c_2(tc.e_2<T> algorithm) {
        this.d = algorithm;
    }

    public abstract void c();
}
