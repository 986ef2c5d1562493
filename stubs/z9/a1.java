// Stand-in for a shrunk Google measurement internal (the code's name z9.a1): a registry whose
// entries, e, are numbered named entries (z9.x0_2). See README "Stand-ins".
package z9;

import java.util.LinkedHashMap;
import java.util.Map;

public final class a1 {
    public final Map<Object, x0_2> e = new LinkedHashMap<>();
}
