// Stand-in for a shrunk Google measurement internal (the code's name a8.q): a call in the
// expression evaluator, with the function name d and the argument values e. See README
// "Stand-ins".
package a8;

import java.util.ArrayList;

public final class q extends p_2 {
    public String d;
    public ArrayList<p_2> e;
}
