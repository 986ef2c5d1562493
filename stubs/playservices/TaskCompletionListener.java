// Stand-in for an internal of Play services' tasks library: a completion listener entry held in
// a TaskCompletionListenerQueue. See README "Stand-ins".
package playservices;

public class TaskCompletionListener {
}
