// Stand-in for the NIM SDK's result of an event subscription (com.qiyukf.nimlib.sdk.event.model.EventSubscribeResult).
package com.qiyukf.nimlib.sdk.event.model;

public interface EventSubscribeResult {
}
