// Stand-in for the Qiyu SDK's completion of a NetChannel write (a ChannelPromise is one).
package com.qiyukf;

public interface WriteCallback {
}
