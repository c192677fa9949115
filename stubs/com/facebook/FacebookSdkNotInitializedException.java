// Stand-in for the Facebook SDK's FacebookSdkNotInitializedException: thrown when the SDK is used before it started.
package com.facebook;

public class FacebookSdkNotInitializedException extends FacebookException {
    public FacebookSdkNotInitializedException(String message) {
        super(message);
    }
}
