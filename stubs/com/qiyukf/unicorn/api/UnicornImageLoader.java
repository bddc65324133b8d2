// Stand-in for Qiyu's UnicornImageLoader: the image loader handed to the chat, which loads an image
// at once or hands it to a listener later. The stand-in chat shows no images, so it asks for none.
package com.qiyukf.unicorn.api;

import android.graphics.Bitmap;

public interface UnicornImageLoader {
    Bitmap loadImageSync(String uri, int width, int height);

    void loadImage(String uri, int width, int height, ImageLoaderListener listener);
}
