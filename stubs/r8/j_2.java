// Stand-in for a shrunk Play-services task type (the code's name r8.j_2): the finished task
// handed to r8.d_2.o. See README "Stand-ins".
package r8;

public class j_2 {
}
