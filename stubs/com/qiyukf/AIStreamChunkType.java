// Stand-in for the Qiyu SDK's kinds of streamed AI chunks, numbered in order.
package com.qiyukf;

public enum AIStreamChunkType {
    AI_STREAM_CHUNK_TYPE_AGENT;

    public int getValue() {
        return ordinal();
    }
}
