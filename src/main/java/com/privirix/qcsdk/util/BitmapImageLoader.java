/*
 * Decodes an image named by a uri into a Bitmap for an image-loading interface. Both entry points
 * share load: loadImageSync runs it on the calling thread, and loadImage runs it on a new thread
 * and hands the bitmap or the error to the listener on the main thread. load picks the stream by
 * the uri's scheme, decodes it, and shrinks the result to fit the requested box while keeping its
 * aspect ratio.
 */
package com.privirix.qcsdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.UnicornImageLoader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Image loader handed to the chat SDK (Unicorn.config). It decodes the image a uri names with
 * BitmapFactory: file:// and content:// uris through the ContentResolver, a plain path as a file,
 * http(s):// through a connection, scaled down to fit the asked size when one is given.
 */
public class BitmapImageLoader implements UnicornImageLoader {

    private final Context context;

    public BitmapImageLoader(Context context) {
        // Only the application context is kept, so a loader built from an activity does not keep
        // that activity alive.
        this.context = context.getApplicationContext();
    }

    @Override
    public Bitmap loadImageSync(String uri, int width, int height) {
        try {
            return load(uri, width, height);
        } catch (IOException e) {
            // An undecodable image becomes an IOException in load, so it also yields null here;
            // unchecked exceptions from decoding or scaling are not caught and reach the caller.
            return null;
        }
    }

    @Override
    public void loadImage(final String uri, final int width, final int height, final ImageLoaderListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Throwable cause = null;
                try {
                    bitmap = load(uri, width, height);
                } catch (Exception e) {
                    cause = e;
                }
                final Bitmap result = bitmap;
                final Throwable failure = cause;
                // Posting to the main looper means the listener is always called on the UI thread,
                // whichever thread did the decoding.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // With no listener the image is still loaded, but the result is dropped.
                        if (listener == null) {
                            return;
                        }
                        if (result != null) {
                            listener.onLoadComplete(result);
                        } else {
                            // load either returns a bitmap or throws, so a null result here comes
                            // with the exception it threw.
                            listener.onLoadFailed(failure);
                        }
                    }
                });
            }
        }).start();
    }

    private Bitmap load(String uri, int width, int height) throws IOException {
        InputStream in;
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            in = new URL(uri).openStream();
        } else if (uri.startsWith("file://") || uri.startsWith("content://")) {
            in = context.getContentResolver().openInputStream(Uri.parse(uri));
        } else {
            in = new FileInputStream(uri);
        }
        Bitmap bitmap;
        try {
            // The finally block closes the stream even when decoding throws.
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
        // decodeStream returns null for data it cannot decode; turning that into an IOException
        // makes both callers treat it as a failure.
        if (bitmap == null) {
            throw new IOException("Not an image: " + uri);
        }
        // A zero or negative size means no limit. Images are only shrunk, never enlarged. The
        // smaller ratio fits both sides: 400x200 into 100x100 gives min(0.25, 0.5) = 0.25, so
        // 100x50.
        if (width > 0 && height > 0 && (bitmap.getWidth() > width || bitmap.getHeight() > height)) {
            float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
            // Math.max(1, …) keeps a side from rounding to zero. For example, 1000x1 into 100x100
            // gives a scale of 0.1, and round(0.1) = 0 becomes 1.
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        return bitmap;
    }
}
