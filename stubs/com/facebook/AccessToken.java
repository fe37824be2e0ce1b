/* Stand-in for the Facebook SDK's AccessToken: the current token in memory (no sign-in service issues one). */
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

    public AccessToken(String token, String userId) {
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

    static void untrack(AccessTokenTracker tracker) {
        trackers.remove(tracker);
    }
}
