/*
 * A background thread streams the asset through a ZipInputStream, makes a folder for each
 * directory entry and copies each file entry through an 8 KB buffer. It then posts the outcome to
 * a main-looper Handler, so the completion callback runs on the UI thread.
 */
package Util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AssetUnzipper {
    /**
     * Unzips an asset into the app's files dir under dirName, off the main thread. The handler is completed on
     * the main thread with the target path, or with "" when the asset could not be unzipped.
     */
    public static void unzipAssetToInternalStorage(Context context, String assetPath, String dirName,
                                                   CompletionHandler<String> handler) {
        // Built on the calling thread but bound to the main looper, so the later post reaches the
        // UI thread whichever thread called this.
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            File target = new File(context.getFilesDir(), dirName);
            String result = target.getAbsolutePath();
            try (ZipInputStream zip = new ZipInputStream(context.getAssets().open(assetPath))) {
                byte[] buffer = new byte[8192];
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                    File out = new File(target, entry.getName());
                    if (entry.isDirectory()) {
                        out.mkdirs();
                        continue;
                    }
                    // A file entry can come before any entry for its folder, so its parent folders
                    // are made first.
                    out.getParentFile().mkdirs();
                    try (OutputStream os = new FileOutputStream(out)) {
                        for (int n; (n = zip.read(buffer)) > 0; ) {
                            os.write(buffer, 0, n);
                        }
                    }
                }
                FumoLogger.d("解压完成 " + assetPath + " -> " + result);
            } catch (IOException e) {
                FumoLogger.e("解压失败 " + assetPath, e);
                result = "";
            }
            // An effectively final copy, because the lambda cannot capture result, which the catch
            // reassigns.
            String path = result;
            main.post(() -> handler.complete(path));
        }, "asset-unzip").start();
    }
}
