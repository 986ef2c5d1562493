// Stand-in for a shrunk Google measurement internal (the code's name a8.p_2): a value of the
// measurement library's expression evaluator. See README "Stand-ins".
package a8;

public abstract class p_2 {
}
