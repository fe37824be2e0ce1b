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
        return new PendingResult<>(new LocationSettingsResult(
                new Status(LocationSettingsStatusCodes.SUCCESS), new LocationSettingsStates()));
    }
}
