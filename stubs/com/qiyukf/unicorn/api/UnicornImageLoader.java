// Stand-in for the Qiyu SDK: com.qiyukf.unicorn.api.UnicornImageLoader (the app's image loader for the chat).
package com.qiyukf.unicorn.api;

import android.graphics.Bitmap;

public interface UnicornImageLoader {
    /** The image, or null when it is not at hand. */
    Bitmap loadImageSync(String uri, int width, int height);

    void loadImage(String uri, int width, int height, ImageLoaderListener listener);
}
