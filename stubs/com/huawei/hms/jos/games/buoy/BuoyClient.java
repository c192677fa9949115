// Stand-in for HUAWEI Game Service: com.huawei.hms.jos.games.buoy.BuoyClient (the game float window; the
// project only keeps the reference).
package com.huawei.hms.jos.games.buoy;

public interface BuoyClient {
}
