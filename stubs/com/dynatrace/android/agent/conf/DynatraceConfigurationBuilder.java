// Stand-in for the Dynatrace mobile agent's DynatraceConfigurationBuilder: made from the
// application id and beacon URL, with the monitored domains, debug logging, and the agent's
// other options under their short names (b and e are two the app turns on; the others keep
// their defaults); TAG is the agent's log tag. The agent's service cannot be reached here; see
// Dynatrace and README "Stand-ins".
package com.dynatrace.android.agent.conf;

public final class DynatraceConfigurationBuilder {
    public static final String TAG = "MonitoringAgent";

    public final String applicationId;
    public final String beaconUrl;
    public boolean a;
    public boolean b;
    public String[] monitoredDomains;
    public boolean d;
    public boolean e;
    public boolean debugLogging;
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

    public DynatraceConfigurationBuilder(String applicationId, String beaconUrl) {
        this.applicationId = applicationId;
        this.beaconUrl = beaconUrl;
    }
}
