// Stand-in for the Qiyu SDK's session of a response: the service and command ids of its header and the chat target
// it concerns.
package com.qiyukf;

public abstract class ProtocolSession {
    public abstract byte getServiceId();

    public abstract byte getCommandId();

    public abstract String getTarget();
}
