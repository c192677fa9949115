// Stand-in for the Qiyu SDK's symmetric cipher types (com.qiyukf.nimlib.push.packet.symmetry.SymmetryType).
package com.qiyukf.nimlib.push.packet.symmetry;

public enum SymmetryType {
    AES, SM4, AES_GCM_NoPadding, AES_CBC_PKCS5Padding
}
