// Stand-in for the Qiyu SDK's c50 and its nested callback type b (a50 is one).
package com.qiyukf;

public class c50 {
    public interface b {
    }
}
