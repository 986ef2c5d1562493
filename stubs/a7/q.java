// Stand-in for a shrunk Play-services task internal (the code's name a7.q): a task's queue of
// completion listeners, b, from which a finished listener removes itself. See README "Stand-ins".
package a7;

import java.util.ArrayList;
import java.util.List;

public final class q {
    public final List<r8.k_2> b = new ArrayList<>();
}
