// Stand-in for the Qiyu SDK's handler of a kind of response.
package com.qiyukf;

public abstract class ProtocolHandler {
    public abstract void handleMessages(BaseCommand command);
}
