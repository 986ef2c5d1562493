package android.support.v4.media;

import java.util.Arrays;

/** Formats a string with the first count arguments. */
public final class b_2 {
    private b_2() {
    }

    /** what describes the call, for error reports. */
    public static String b(Object[] args, int count, String format, String what) {
        return String.format(format, Arrays.copyOf(args, count));
    }
}
