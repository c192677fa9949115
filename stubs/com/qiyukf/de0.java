// Stand-in for the Qiyu SDK's result that arrives later (obfuscated name de0): ServiceInvocationHandler returns
// it as it comes.
package com.qiyukf;

public class de0 {
}
