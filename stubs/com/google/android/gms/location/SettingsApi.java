/* Stand-in for Google Play services' SettingsApi: no device to ask, so a request for location is taken as met. */
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {
    SettingsApi() {
    }

    public PendingResult<LocationSettingsResult> checkLocationSettings(
            GoogleApiClient client, LocationSettingsRequest request) {
        int code = request.locationRequests.isEmpty()
                ? LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE
                : LocationSettingsStatusCodes.SUCCESS;
        return new PendingResult<>(
                new LocationSettingsResult(new Status(code), new LocationSettingsStates()));
    }
}
