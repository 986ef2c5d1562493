// Stand-in for an R8-merged internal of a library (probably Google measurement): a registry entry
// with its number and its name. See README "Stand-ins".
package app.measurement;

public final class NumberedEntry {
    public int number;
    public Name name;

    public static final class Name {
        public String value;
    }
}
