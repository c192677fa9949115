// Stand-in for the Qiyu SDK's error for malformed packet input (MessageCodec.decode).
package com.qiyukf;

public class DecodeException extends Exception {
}
