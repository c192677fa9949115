// Stand-in for the Qiyu SDK's receiver of a QUIC client's events (com.qiyukf.nimlib.quic.QuicSink).
package com.qiyukf.nimlib.quic;

public interface QuicSink {
}
