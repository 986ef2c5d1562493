// Stand-in for an R8-merged internal of a library (probably Google measurement): a registry whose
// entries are numbered named entries. See README "Stand-ins".
package app.measurement;

import java.util.LinkedHashMap;
import java.util.Map;

public final class EntryRegistry {
    public final Map<Object, NumberedEntry> entries = new LinkedHashMap<>();
}
