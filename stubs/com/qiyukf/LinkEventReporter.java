// Stand-in for the Qiyu SDK's link event reports. Their upload can't be had here: each event is kept as one line in
// REPORTED.
package com.qiyukf;

import com.qiyukf.nimlib.push.net.lbs.LinkAddress;
import com.qiyukf.nimlib.report.enums.EMExceptionService;
import com.qiyukf.nimlib.report.enums.EMTCPOperationType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LinkEventReporter {
    public static final List<String> REPORTED = new CopyOnWriteArrayList<>();

    public static void recordStart(LinkAddress address, EMExceptionService service) {
        REPORTED.add("start " + service + " " + address);
    }

    public static void report(LinkAddress address, EMTCPOperationType operation, int code, String reason, boolean now) {
        REPORTED.add(operation + " " + address + " " + code + " " + reason);
    }
}
