/*
 * Pairs a b50 owner with a string key as a c50.b.
 */
package com.qiyukf;

class a50 implements c50.b {

    final b50 owner;
    final String key;

    a50(b50 owner, String key) {
        this.owner = owner;
        this.key = key;
    }
}
