// Stand-in for the Qiyu SDK's collection helper (com.qiyukf.httpdns.util.CollectionUtils).
package com.qiyukf.httpdns.util;

import java.util.Collection;

public class CollectionUtils {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
