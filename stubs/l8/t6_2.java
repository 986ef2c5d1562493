// Stand-in for a shrunk Google measurement internal (the code's name l8.t6_2), only used as a
// constructor argument type. See README "Stand-ins".
package l8;

public class t6_2 {
}
