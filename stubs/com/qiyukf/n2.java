// Stand-in for the Qiyu SDK's mark of a JSON-mapped class (obfuscated name n2).
package com.qiyukf;

public interface n2 {
}
