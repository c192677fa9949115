// Stand-in for the Adjust SDK's LogLevel: the verbosity of the SDK's own log output.
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE
}
