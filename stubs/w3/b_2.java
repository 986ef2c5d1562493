// Stand-in for a Dynatrace-style mobile monitoring agent's ConfigurationBuilder, under the short
// names the code uses: made from the application id and beacon URL; b and e are two options the
// app turns on, c the monitored domains, f debug logging, and the other fields the agent's
// remaining options with their defaults; r is the agent's log tag. The agent's service cannot be
// reached here; see t3.q and README "Stand-ins".
package w3;

public final class b_2 {
    public static final String r = "MonitoringAgent";

    public final String applicationId;
    public final String beaconUrl;
    public boolean a;
    public boolean b;
    public String[] c;
    public boolean d;
    public boolean e;
    public boolean f;
    public boolean g;
    public boolean h;
    public boolean i;
    public boolean j;
    public boolean k;
    public boolean l;
    public boolean m;
    public boolean n;
    public boolean o;
    public boolean p;
    public boolean q;

    public b_2(String applicationId, String beaconUrl) {
        this.applicationId = applicationId;
        this.beaconUrl = beaconUrl;
    }
}
