// Stand-in for HUAWEI Game Service: com.huawei.hms.jos.games.Games (only the float-window client).
package com.huawei.hms.jos.games;

import android.app.Activity;

import com.huawei.hms.jos.games.buoy.BuoyClient;

public final class Games {
    private Games() {
    }

    public static BuoyClient getBuoyClient(Activity activity) {
        return new BuoyClient() {
        };
    }
}
