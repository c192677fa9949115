// Stand-in for the Qiyu SDK's AES modes with an IV (com.qiyukf.nimlib.push.packet.symmetry.AesMode).
package com.qiyukf.nimlib.push.packet.symmetry;

public enum AesMode {
    AES_GCM_NoPadding, AES_CBC_PKCS5Padding
}
