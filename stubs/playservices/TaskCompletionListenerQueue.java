// Stand-in for an internal of Play services' tasks library: a task's queue of completion
// listeners, from which a finished listener removes itself. See README "Stand-ins".
package playservices;

import java.util.ArrayList;
import java.util.List;

public final class TaskCompletionListenerQueue {
    public final List<TaskCompletionListener> listeners = new ArrayList<>();
}
