// Stand-in for the Qiyu SDK's request priorities.
package com.qiyukf;

public enum Priority {
    NORMAL
}
