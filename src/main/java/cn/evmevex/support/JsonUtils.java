/*
 * Key check that treats a null JSON object as having no keys.
 */
package cn.evmevex.support;

import org.json.JSONObject;

public class JsonUtils {
    public static boolean hasJsonKey(JSONObject json, String key) {
        return json != null && json.has(key);
    }
}
