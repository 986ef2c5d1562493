// Stand-in for the Facebook SDK LoginManager (c() = getInstance(), f() = logOut()). Facebook Login
// cannot run here: the LoginButton stand-in hands back a fresh local token for each sign-in and
// keeps no Facebook session, so logging out has no session to end. See README "Stand-ins".
package t5;

public final class z_2 {
    private static final z_2 INSTANCE = new z_2();

    private z_2() {
    }

    public static z_2 c() {
        return INSTANCE;
    }

    /** Ends the Facebook session; the stand-in keeps none. */
    public void f() {
    }
}
