// Stand-in for the Facebook SDK's LoggingBehavior: which kinds of SDK activity are written to the log.
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
