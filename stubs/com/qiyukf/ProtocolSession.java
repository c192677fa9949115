// Stand-in for the Qiyu SDK's session of a response (yy is its obfuscated name): the service and command ids of its
// header and the chat target it concerns.
package com.qiyukf;

public abstract class ProtocolSession implements yy {
    public abstract byte getServiceId();

    public abstract byte getCommandId();

    public abstract String getTarget();

    @Override
    public byte j() {
        return getServiceId();
    }

    @Override
    public byte c() {
        return getCommandId();
    }
}
