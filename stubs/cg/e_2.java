// Stand-in for the Urban Airship SDK NotificationArguments, under the short names the code uses:
// d is the push, and the Builder a_2 sets a (notification id), b (channel) and c (tag).
// See README "Stand-ins".
package cg;

import com.urbanairship.push.PushMessage;

public final class e_2 {
    public final PushMessage d;
    public final int a;
    public final String b;
    public final String c;

    public e_2(a_2 builder) {
        this.d = builder.message;
        this.a = builder.a;
        this.b = builder.b;
        this.c = builder.c;
    }

    public static final class a_2 {
        final PushMessage message;
        public int a;
        public String b;
        public String c;

        public a_2(PushMessage message) {
            this.message = message;
        }
    }
}
