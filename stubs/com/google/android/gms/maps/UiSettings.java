/* Stand-in for Google Play services' UiSettings: keeps the gestures flag; there are no gestures here. */
package com.google.android.gms.maps;

public class UiSettings {
    private boolean allGesturesEnabled = true;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }

    public boolean isAllGesturesEnabled() {
        return allGesturesEnabled;
    }
}
