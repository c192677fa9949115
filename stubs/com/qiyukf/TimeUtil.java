// Stand-in for the Qiyu SDK's time helper: the local time as text, to the millisecond when asked.
package com.qiyukf;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    public static String currentTime(boolean withMillis) {
        return new SimpleDateFormat(withMillis ? "yyyy-MM-dd HH:mm:ss.SSS" : "yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
