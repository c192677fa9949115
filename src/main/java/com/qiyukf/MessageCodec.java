/*
 * Decodes inbound packets from buffers, encodes outbound payloads, resets codec state, and writes
 * a header, length and trace ID into a buffer.
 */
package com.qiyukf;

import java.nio.ByteBuffer;

public interface MessageCodec {
    BaseCommand.DecodedPacket decode(ByteBuffer byteBuffer) throws DecodeException;

    OutboundPacket encode(ProtocolRequest.Payload payload);

    void reset();

    void fill(ByteBuffer byteBuffer, int header, int length, String traceId);
}
