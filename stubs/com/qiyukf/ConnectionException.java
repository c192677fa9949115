// Stand-in for the Qiyu SDK's connect error, naming the protocol that failed.
package com.qiyukf;

import com.qiyukf.nimlib.push.net.lbs.ServerAddress;

import java.io.IOException;

public class ConnectionException extends IOException {
    public ConnectionException(ServerAddress.Protocol protocol, String message) {
        super(protocol + ": " + message);
    }
}
