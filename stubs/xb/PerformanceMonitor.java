// Stand-in for Firebase Performance Monitoring (FirebasePerformance), which is not served:
// getInstance() is the monitor and disable() turns performance collection off.
// See README "Stand-ins".
package xb;

public final class PerformanceMonitor {
    private static final PerformanceMonitor INSTANCE = new PerformanceMonitor();

    private volatile boolean enabled = true;

    private PerformanceMonitor() {
    }

    public static PerformanceMonitor getInstance() {
        return INSTANCE;
    }

    public void disable() {
        enabled = false;
    }
}
