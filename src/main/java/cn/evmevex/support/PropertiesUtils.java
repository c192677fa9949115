package cn.evmevex.support;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtils {
    /**
     * The value of key in assets/dir/fileName; null when the file or the key is missing.
     */
    public static String getValue4Properties(Context context, String fileName, String dir, String key) {
        try (InputStream in = context.getAssets().open(dir + "/" + fileName)) {
            Properties properties = new Properties();
            properties.load(in);
            String value = properties.getProperty(key);
            return value == null ? null : value.trim();
        } catch (Exception e) {
            return null;
        }
    }
}
