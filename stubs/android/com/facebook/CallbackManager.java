/*
 * Stand-in for the Facebook SDK's com.facebook.CallbackManager. The stand-in login starts no
 * activity, so no result ever comes back through onActivityResult: the login button delivers its
 * callbacks itself (see com.facebook.login.LoginManager).
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** Returns false: no result here belongs to the stand-in. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Every argument is ignored, while the SDK's manager passes results on to
                    // registered callbacks.
                    return false;
                }
            };
        }
    }
}
