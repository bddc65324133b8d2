package com.privirix.qcsdk.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.UnicornImageLoader;

/**
 * Image loader handed to the chat SDK (Unicorn.config). No image library is in the build, so it
 * loads nothing: every load fails.
 */
public class GlideImageLoader implements UnicornImageLoader {

    public GlideImageLoader(Context context) {
    }

    @Override
    public Bitmap loadImageSync(String uri, int width, int height) {
        return null;
    }

    @Override
    public void loadImage(String uri, int width, int height, ImageLoaderListener listener) {
        if (listener != null) {
            listener.onLoadFailed(new UnsupportedOperationException("No image loader for " + uri));
        }
    }
}
