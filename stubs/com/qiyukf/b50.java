// Stand-in for the Qiyu SDK's owner of an a50 (obfuscated name b50).
package com.qiyukf;

public class b50 {
}
