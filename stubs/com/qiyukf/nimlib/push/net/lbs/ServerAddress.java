// Stand-in for the Qiyu SDK's server address (com.qiyukf.nimlib.push.net.lbs.ServerAddress): host and port, and the
// protocols a link speaks.
package com.qiyukf.nimlib.push.net.lbs;

public class ServerAddress {
    public final String host;
    public final int port;

    public ServerAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }

    public enum Protocol {
        WEBSOCKET
    }
}
