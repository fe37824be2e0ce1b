/* Stand-in for the Facebook SDK's CallbackManager: no Facebook screen is ever started here, so no result is its. */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    /** Returns whether the result belonged to a Facebook request. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
