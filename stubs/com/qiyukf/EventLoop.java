// Stand-in for the Qiyu SDK's event loop (a channel is made with one).
package com.qiyukf;

public interface EventLoop {
}
