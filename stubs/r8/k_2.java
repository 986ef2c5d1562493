// Stand-in for a shrunk Play-services task internal (the code's name r8.k_2): a completion
// listener entry held in a7.q.b. See README "Stand-ins".
package r8;

public class k_2 {
}
