package com.qiyukf;

class a50 implements c50.b {

    final b50 b;
    final String a;

    /**
     * Holds the owning b50 and its String key, both fixed at construction.
     */
    a50(b50 owner, String key) {
        this.b = owner;
        this.a = key;
    }
}
