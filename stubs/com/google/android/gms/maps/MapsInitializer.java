/* Stand-in for Google Play services' MapsInitializer: there are no map resources to load here. */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
