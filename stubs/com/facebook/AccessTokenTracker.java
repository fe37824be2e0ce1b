/* Stand-in for the Facebook SDK's AccessTokenTracker: hears changes to the current token from creation until stopped. */
package com.facebook;

public abstract class AccessTokenTracker {
    public AccessTokenTracker() {
        AccessToken.track(this);
    }

    public void stopTracking() {
        AccessToken.untrack(this);
    }

    protected abstract void onCurrentAccessTokenChanged(
            AccessToken oldAccessToken, AccessToken currentAccessToken);
}
