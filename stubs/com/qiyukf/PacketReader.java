// Stand-in for the Qiyu SDK's packet property (w00 is its obfuscated name, with the read from a packet): values by
// integer key, kept as the strings they travel as.
package com.qiyukf;

import java.util.Map;
import java.util.TreeMap;

public class PacketReader {
    private final Map<Integer, String> values = new TreeMap<>();

    public void set(int key, String value) {
        values.put(key, value);
    }

    public void set(int key, int value) {
        set(key, String.valueOf(value));
    }

    public String getString(int key) {
        return values.get(key);
    }

    public int getInteger(int key) {
        String value = values.get(key);
        return value == null ? 0 : Integer.parseInt(value);
    }

    public long getLong(int key) {
        String value = values.get(key);
        return value == null ? 0L : Long.parseLong(value);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
