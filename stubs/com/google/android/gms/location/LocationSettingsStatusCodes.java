/* Stand-in for Google Play services' LocationSettingsStatusCodes: the codes a settings check answers with. */
package com.google.android.gms.location;

public final class LocationSettingsStatusCodes {
    public static final int SUCCESS = 0;
    public static final int RESOLUTION_REQUIRED = 6;
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8073;

    private LocationSettingsStatusCodes() {
    }
}
