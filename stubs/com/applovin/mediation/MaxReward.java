// Stand-in for AppLovin MAX's MaxReward: the reward granted for watching a rewarded ad.
package com.applovin.mediation;

public interface MaxReward {
}
