// Stand-in for AppLovin's AppLovinSdkConfiguration: what SdkInitializationListener receives once the SDK started.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {

    final String sdkKey;
    private final String mediationProvider;

    AppLovinSdkConfiguration(String sdkKey, String mediationProvider) {
        this.sdkKey = sdkKey;
        this.mediationProvider = mediationProvider;
    }

    @Override
    public String toString() {
        return "AppLovinSdkConfiguration{sdkKey=" + sdkKey + ", mediationProvider=" + mediationProvider + "}";
    }
}
