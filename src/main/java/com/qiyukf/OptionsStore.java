/*
 * Saves an app key and an options object to a fixed file in the app's data directory with Java
 * serialization, replacing any earlier contents. Readers must read the UTF key before the object.
 * The method is synchronized on the class, so two saves in one process don't interleave, and any
 * error is printed rather than thrown.
 */
package com.qiyukf;

import android.content.Context;

import com.qiyukf.unicorn.api.YSFOptions;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class OptionsStore implements Serializable {
    public static synchronized void saveOptions(Context context, String appKey, YSFOptions options) {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(context.getApplicationInfo().dataDir + "/unicorn#cheese#");
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeUTF(appKey);
            objectOutputStream.writeObject(options);
            objectOutputStream.flush();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
