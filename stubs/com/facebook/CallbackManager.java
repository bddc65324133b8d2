// Stand-in for the Facebook SDK's CallbackManager. The login and share stand-ins start no Activity
// and answer their callbacks themselves, so no activity result is ever theirs to route.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
