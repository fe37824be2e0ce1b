/* Stand-in for Google Play services' OnMapReadyCallback: hears the map stand-in once it exists. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
