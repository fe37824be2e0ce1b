/* Stand-in for Google Play services' Status: a status code; no resolution is ever offered here. */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.IntentSender;

public final class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /** With no resolution there is nothing to start, so this does nothing. */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
    }
}
