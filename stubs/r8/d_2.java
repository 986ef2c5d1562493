// Stand-in for a shrunk Play-services task listener (the code's name r8.d_2): o(task) is called
// when a task completes. See README "Stand-ins".
package r8;

public interface d_2 {
    void o(j_2 task);
}
