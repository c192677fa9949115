// Stand-in for the NIM SDK's pending result of a service call (com.qiyukf.nimlib.sdk.InvocationFuture).
package com.qiyukf.nimlib.sdk;

public interface InvocationFuture<T> {
}
