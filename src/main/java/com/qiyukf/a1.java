package com.qiyukf;

import java.util.ArrayList;
import java.util.List;

@j40(service = 7, command = "25")
public class a1 extends c40 {

    List<w00> d;

    @Override
    public ff0 a(ff0 data) throws Exception {
        // The leading count sets how many w00 items follow, each reading the same data in turn.
        int count = sy.a(data);
        this.d = new ArrayList(count);
        for (int i = 0; i < count; i++) {
            w00 item = new w00();
            item.a(data);
            this.d.add(item);
        }
        return null;
    }

    @Override
    protected boolean i() {
        return a() == 25 && e() == 700;
    }

    public List<w00> j() {
        return this.d;
    }
}
