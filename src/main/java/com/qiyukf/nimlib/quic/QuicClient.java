/*
 * Wraps a native QUIC client behind a handle that nativeCreate returns and that is stored as a
 * long; 0 means there is no live native object. initialize must run first: until it succeeds,
 * close and send do nothing, connect returns -1 and getQuicStats returns null. cleanUp destroys
 * the native object and resets the handle, and finalize calls it as a fallback.
 */
package com.qiyukf.nimlib.quic;

import com.qiyukf.LogUtil;

public class QuicClient {

    private static final String TAG = "QuicClient";

    /**
     * Set by the static initializer. Calling a native method after loading failed throws
     * UnsatisfiedLinkError, so a caller can check isLibraryLoaded before initialize.
     */
    private static boolean libraryLoaded = false;

    public static boolean isLibraryLoaded() {
        return libraryLoaded;
    }

    private long nativeHandle;

    public QuicClient() {
    }

    /**
     * Zeroing the handle after destroy makes later calls, including the one from finalize, do
     * nothing.
     */
    public void cleanUp() {
        if (nativeHandle != 0) {
            nativeDestroy(nativeHandle);
            nativeHandle = 0;
        }
    }

    /**
     * Passes the error code to the native close but keeps the handle, so cleanUp is still needed
     * to free the native object.
     */
    public void close(int errCode) {
        if (nativeHandle == 0) return;
        nativeClose(nativeHandle, errCode);
    }

    public int connect(String host, byte[] data) {
        if (nativeHandle == 0) return -1;
        return nativeConnect(nativeHandle, host, data);
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            cleanUp();
        } finally {
            super.finalize();
        }
    }

    public QuicStats getQuicStats() {
        if (nativeHandle == 0) return null;
        return nativeGetQuicStats(nativeHandle);
    }

    public boolean initialize(QuicSink sink, long idleTimeoutDurationSec, long connectTimeoutDurationSec, int profileId, int certId, int isStandaloneKey) {
        LogUtil.info(TAG, String.format("initialize %s %s %s %s %s", idleTimeoutDurationSec, connectTimeoutDurationSec, profileId, certId, isStandaloneKey));
        nativeHandle = nativeCreate(sink, idleTimeoutDurationSec, connectTimeoutDurationSec, profileId, certId, isStandaloneKey);
        return nativeHandle != 0;
    }

    public void send(int stream, byte[] data) {
        if (nativeHandle == 0) return;
        nativeSend(nativeHandle, stream, data);
    }

    // native methods

    private native void nativeClose(long client, int errCode);

    private native int nativeConnect(long client, String address, byte[] data);

    private native long nativeCreate(QuicSink sink, long idleTimeoutDurationSec, long connectTimeoutDurationSec, int profileId, int certId, int isStandaloneKey);

    private native void nativeDestroy(long client);

    private native QuicStats nativeGetQuicStats(long client);

    private native void nativeSend(long client, int stream, byte[] data);

    static {
        try {
            System.loadLibrary("quicclient-jni");
            libraryLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            libraryLoaded = false;
        }
    }
}
