// Stand-in for AppLovin MAX's MaxError: why an ad failed to load or display.
package com.applovin.mediation;

public interface MaxError {
    String getMessage();
}
