// Stand-in for a shrunk Google measurement internal (the code's name z9.x0_2): a registry entry
// with its number a and its name c.a. See README "Stand-ins".
package z9;

public final class x0_2 {
    public final int a;
    public final Name c;

    public x0_2(int number, String name) {
        this.a = number;
        this.c = new Name(name);
    }

    public static final class Name {
        public final String a;

        Name(String name) {
            this.a = name;
        }
    }
}
