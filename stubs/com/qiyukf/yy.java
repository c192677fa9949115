// Stand-in for the Qiyu SDK's session of a response as c40 sees it (ProtocolSession under its obfuscated name):
// j is the service id, c the command id.
package com.qiyukf;

public interface yy {
    byte j();

    byte c();
}
