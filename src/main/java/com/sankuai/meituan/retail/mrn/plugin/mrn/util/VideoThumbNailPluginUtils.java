/*
 * Runs its work on the caller's executor: it reads the frame at time 0 with
 * MediaMetadataRetriever, writes it as a JPEG at quality 90 into the cache directory, and then
 * resolves the promise with the file's absolute path or rejects it.
 */
package com.sankuai.meituan.retail.mrn.plugin.mrn.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;

/**
 * Makes a video's first frame into a JPEG in the app's cache and answers its path.
 */
public class VideoThumbNailPluginUtils {

    /**
     * The call returns at once, and the promise is settled later on the executor's thread.
     */
    public static void getThumbnailFilePath(final ReactContext context, final String videoPath,
                                            final Promise promise, ExecutorService executor) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(videoPath);
                    // Null means no frame could be taken, and the promise is rejected without
                    // writing a file.
                    Bitmap frame = retriever.getFrameAtTime(0);
                    if (frame == null) {
                        promise.reject("getThumbnailFilePath", "no frame");
                        return;
                    }
                    // The file name depends only on the video's file name, so videos with the same
                    // name share one thumbnail file, and each new thumbnail overwrites it.
                    File file = new File(context.getCacheDir(), "thumb_" + new File(videoPath).getName() + ".jpg");
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    }
                    promise.resolve(file.getAbsolutePath());
                } catch (Exception e) {
                    promise.reject(e);
                } finally {
                    // The retriever is released on every path, and a failure while releasing is
                    // ignored so that it cannot change how the promise was settled.
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }
}
