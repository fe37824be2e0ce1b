/* Stand-in for Google Play services' LocationSettingsStates: no device here, so no states are known. */
package com.google.android.gms.location;

public final class LocationSettingsStates {
    LocationSettingsStates() {
    }
}
