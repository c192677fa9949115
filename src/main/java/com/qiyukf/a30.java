package com.qiyukf;

@j40(service = 6, command = "40")
public class a30 extends c40 {

    @Override
    public ff0 a(ff0 data) throws Exception {
        yy header = c();
        // Only logs the code when a header exists; data is never read.
        if (header != null) {
            nv.v("************ RegenAIMessageResponse begin ****************");
            nv.a(header.j(), header.c(), "code = " + ((int) e()));
            nv.v("************ RegenAIMessageResponse end ****************");
        }
        return null;
    }
}
