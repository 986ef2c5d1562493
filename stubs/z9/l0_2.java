// Stand-in for a shrunk kotlin-reflect internal (the code's name z9.l0_2): the owner of lazily
// read annotations, only used as a receiver type in ReflectionUtils.kt. See README "Stand-ins".
package z9;

public class l0_2 {
}
