// Stand-in for Google Play services' GooglePlayServicesRepairableException: Play services needs a user action
// (update, enable) before it can be used.
package com.google.android.gms.common;

import android.content.Intent;

public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(int connectionStatusCode, String message, Intent intent) {
        super(message);
    }
}
