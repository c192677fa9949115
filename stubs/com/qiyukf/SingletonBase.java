// Stand-in for the Qiyu SDK's base of process-wide singletons.
package com.qiyukf;

public class SingletonBase {
}
