// Stand-in for the Qiyu SDK's string helper.
package com.qiyukf;

import java.util.List;

public class StringUtil {
    public static String join(List<String> parts, String separator) {
        return String.join(separator, parts);
    }
}
