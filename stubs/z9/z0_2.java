// Stand-in for a shrunk Google measurement internal (the code's name z9.z0_2): a() supplies a
// value. See README "Stand-ins".
package z9;

public interface z0_2 {
    Object a();
}
