package com.qiyukf;

import java.util.ArrayList;

@j40(service = 7, command = "8")
public class a60 extends c40 {

    ArrayList<w00> d;

    @Override
    public ff0 a(ff0 data) throws Exception {
        // A count of 0 leaves an empty list; a negative count makes the ArrayList constructor
        // throw.
        int count = sy.a(data);
        this.d = new ArrayList(count);
        for (int i = 0; i < count; i++) {
            w00 item = new w00();
            item.a(data);
            this.d.add(item);
        }
        return null;
    }

    public ArrayList<w00> j() {
        return this.d;
    }
}
