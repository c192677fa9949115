// Stand-in for the NIM SDK's AI model types (com.qiyukf.nimlib.sdk.ai.enums.NIMAIModelType), numbered in order;
// typeOfValue gives null for a number it doesn't know.
package com.qiyukf.nimlib.sdk.ai.enums;

public enum NIMAIModelType {
    UNKNOWN;

    public static NIMAIModelType typeOfValue(int value) {
        return value >= 0 && value < values().length ? values()[value] : null;
    }
}
