/*
 * Handles the reply to service 6, command 40 by logging its result code between banner lines when
 * a session exists, and returns null in every case.
 */
package com.qiyukf;

@ProtocolCommand(service = 6, command = "40")
public class RegenAIMessageResponse extends BaseCommand {

    @Override
    public InboundPacket parseResponse(InboundPacket data) throws Exception {
        ProtocolSession header = getSession();
        // Only logs the code when a header exists; data is never read.
        if (header != null) {
            ProtocolLog.v("************ RegenAIMessageResponse begin ****************");
            ProtocolLog.log(header.getServiceId(), header.getCommandId(), "code = " + ((int) getResCode()));
            ProtocolLog.v("************ RegenAIMessageResponse end ****************");
        }
        return null;
    }
}
