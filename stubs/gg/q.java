// Stand-in for the Urban Airship SDK NotificationIdGenerator, under the short name the code uses:
// a() gives the next notification id. See README "Stand-ins".
package gg;

import java.util.concurrent.atomic.AtomicInteger;

public final class q {
    private static final AtomicInteger next = new AtomicInteger(1000);

    private q() {
    }

    public static int a() {
        return next.getAndIncrement();
    }
}
