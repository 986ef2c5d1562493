// Stand-in for a shrunk Google measurement internal (the code's name z9.x0_2): a registry entry
// with its number a and its name c.a. See README "Stand-ins".
package z9;

public final class x0_2 {
    public int a;
    public Name c;

    public static final class Name {
        public String a;
    }
}
