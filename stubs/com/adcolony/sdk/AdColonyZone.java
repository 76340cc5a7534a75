/* Stand-in for the AdColony SDK (only the members this project calls; see AdColony.java). */
package com.adcolony.sdk;

public class AdColonyZone {
    private final String zoneId;

    AdColonyZone(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneID() {
        return zoneId;
    }

    @Override
    public String toString() {
        return "AdColonyZone{" + zoneId + ", not filled}";
    }
}
