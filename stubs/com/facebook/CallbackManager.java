// Stand-in for the Facebook SDK's CallbackManager: routes the host activity's onActivityResult to the login or share
// callback registered for that request code. Factory.create() makes one.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
