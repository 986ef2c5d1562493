// Stand-in for the Dynatrace mobile agent's Configuration: the checked settings the agent starts
// with (application id, its encoded form, the beacon URL, the monitored domains and the options
// of DynatraceConfigurationBuilder). See Dynatrace and README "Stand-ins".
package com.dynatrace.android.agent.conf;

public final class Configuration {
    public final String applicationId;
    public final String encodedApplicationId;
    public final String beaconUrl;
    public final int agentMode;
    public final String[] monitoredDomains;
    public final boolean debugLogging;
    private final Object[] options;

    public Configuration(String applicationId, String encodedApplicationId, String beaconUrl, int agentMode,
                         boolean a, Object unused1, Object unused2, boolean j, boolean k, boolean l, boolean flag1,
                         boolean m, boolean i, boolean b, boolean n, String[] monitoredDomains, boolean d,
                         boolean flag2, boolean e, boolean debugLogging, boolean o, Object unused3, boolean g,
                         boolean h, boolean p, Object unused4, boolean q, Object unused5) {
        this.applicationId = applicationId;
        this.encodedApplicationId = encodedApplicationId;
        this.beaconUrl = beaconUrl;
        this.agentMode = agentMode;
        this.monitoredDomains = monitoredDomains;
        this.debugLogging = debugLogging;
        this.options = new Object[]{a, j, k, l, flag1, m, i, b, n, d, flag2, e, o, g, h, p, q};
    }

    @Override
    public String toString() {
        return "Configuration{app=" + applicationId + ", beacon=" + beaconUrl + ", domains="
                + (monitoredDomains == null ? "[]" : java.util.Arrays.toString(monitoredDomains))
                + ", options=" + java.util.Arrays.toString(options) + "}";
    }
}
