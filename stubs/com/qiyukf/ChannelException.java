// Stand-in for the Qiyu SDK's channel error.
package com.qiyukf;

public class ChannelException extends Exception {
    public ChannelException(String message, Throwable cause) {
        super(message, cause);
    }
}
