// Stand-in for the Qiyu SDK's link address (com.qiyukf.nimlib.push.net.lbs.LinkAddress): a ServerAddress.
package com.qiyukf.nimlib.push.net.lbs;

public class LinkAddress extends ServerAddress {
    public LinkAddress(String host, int port) {
        super(host, port);
    }
}
