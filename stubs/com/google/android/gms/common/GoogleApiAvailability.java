// Stand-in for Google Play services' GoogleApiAvailability: isGooglePlayServicesAvailable. In this build the Play
// services APIs the app uses (Sign-In, Tasks, advertising id) are the in-process stand-ins next to this class, so
// they are always present: the check answers SUCCESS for any context.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        if (context == null) {
            throw new NullPointerException("null reference");
        }
        return ConnectionResult.SUCCESS;
    }
}
