package com.qiyukf;

import com.qiyukf.nimlib.sdk.event.model.EventSubscribeResult;

import java.util.ArrayList;

@j40(service = 14, command = {"6", "7"})
public class a20 extends c40 {

    private ArrayList<EventSubscribeResult> d;

    @Override
    public ff0 a(ff0 data) throws Exception {
        int count;
        // The list stays null unless data.b() and the count are both positive, so j() can return
        // null.
        if (data.b() > 0 && (count = sy.a(data)) > 0) {
            this.d = new ArrayList(count);
            for (int i = 0; i < count; i++) {
                w00 item = sy.b(data);
                this.d.add(new rb(item));
            }
        }
        return null;
    }

    public ArrayList<EventSubscribeResult> j() {
        return this.d;
    }
}
