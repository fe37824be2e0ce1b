/* Stand-in for Google Play services' GoogleMap: keeps its markers, camera and settings; draws nothing. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    /** Every marker added, in order. */
    public final List<MarkerOptions> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraUpdate camera;
    private boolean myLocationEnabled;
    private OnMyLocationButtonClickListener myLocationButtonListener;

    GoogleMap() {
    }

    /**
     * Returns no Marker, unlike Play services; the options are only kept in the list.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    /** The last camera move, or null before any. */
    public CameraUpdate getCamera() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Only the flag is kept here; Play services also needs a location permission and throws
     * SecurityException without it.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonListener = listener;
    }

    public OnMyLocationButtonClickListener getOnMyLocationButtonClickListener() {
        return myLocationButtonListener;
    }
}
