// Stand-in for the Urban Airship SDK NotificationIdGenerator: nextID() gives the next
// notification id. See README "Stand-ins".
package com.urbanairship.push.notifications;

import java.util.concurrent.atomic.AtomicInteger;

public final class NotificationIdGenerator {
    private static final AtomicInteger next = new AtomicInteger(1000);

    private NotificationIdGenerator() {
    }

    public static int nextID() {
        return next.getAndIncrement();
    }
}
