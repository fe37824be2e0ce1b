/* Stand-in for the Facebook SDK's AccessToken: a token and user id, plus the current token in memory. */
package com.facebook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class AccessToken {
    private static AccessToken current;
    // Weak, so trackers of finished screens drop out once nothing holds them.
    private static final Set<AccessTokenTracker> trackers =
            Collections.newSetFromMap(new WeakHashMap<AccessTokenTracker, Boolean>());

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    /** null while logged out, which is how it starts. */
    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Tells every live tracker (old, new) when the token actually changes. */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old = current;
        current = accessToken;
        if (old == accessToken) {
            return;
        }
        for (AccessTokenTracker t : new ArrayList<>(trackers)) {
            t.onCurrentAccessTokenChanged(old, accessToken);
        }
    }

    static void track(AccessTokenTracker tracker) {
        trackers.add(tracker);
    }
}
