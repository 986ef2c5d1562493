package notifications;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Ids for locally posted notifications: each call gives a new one, so no notification replaces
 * another.
 */
public final class NotificationIds {
    private static final AtomicInteger LAST = new AtomicInteger(1000);

    private NotificationIds() {
    }

    public static int next() {
        return LAST.incrementAndGet();
    }
}
