package com.meituan.passport.plugins;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.meituan.android.singleton.ContextSingleton;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads an image of the device (a file or content uri) at the size its hook asks for; the host
 * app may register one that loads through its own image library.
 */
public class ImageDownloadHook {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Loads url off the main thread; the hook hears back on it. */
    public void download(String url, ReSizeDownloadHook hook) {
        hook.onSizeReady((width, height) -> {
            new Thread(() -> {
                Bitmap bitmap = load(url, width, height);
                mainHandler.post(() -> {
                    if (bitmap == null) {
                        hook.onLoadFailed();
                    } else {
                        hook.onResourceReady(bitmap);
                    }
                });
            }, "passport-image").start();
        });
    }

    /** The image at url scaled to width x height (its own size where none is given), null when it can't be read. */
    static Bitmap load(String url, int width, int height) {
        Bitmap bitmap;
        try (InputStream in = open(url)) {
            bitmap = in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            return null;
        }
        if (bitmap == null || width <= 0 || height <= 0
                || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    private static InputStream open(String url) throws IOException {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return new FileInputStream(scheme == null ? url : uri.getPath());
        }
        return ContextSingleton.getContext().getContentResolver().openInputStream(uri);
    }
}
