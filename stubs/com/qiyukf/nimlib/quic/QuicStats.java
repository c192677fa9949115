// Stand-in for the Qiyu SDK's QUIC connection statistics (com.qiyukf.nimlib.quic.QuicStats).
package com.qiyukf.nimlib.quic;

public class QuicStats {
}
