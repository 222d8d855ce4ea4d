/*
 * Supplies bitmap thumbnails of a local video by frame index, using the inherited frame cache,
 * pending set, main-thread handler and listener. fetchFrame returns a cached bitmap, or queues a
 * decode and returns null. Decoding runs on one background thread through a single
 * MediaMetadataRetriever, and results are posted to the main thread, where the cache is filled and
 * the listener told. release must come last: it queues the retriever's release behind any pending
 * decodes.
 */
package com.dianping.video.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.webkit.URLUtil;

import com.dianping.video.log.CodeLogProxy;
import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.ExecutorService;

public class LocalVideoFrameProvider extends VideoFrameProvider {

    private final String videoPath;
    /**
     * frameInterval and startOffset are in milliseconds; the task multiplies them by 1000 to get
     * microseconds.
     */
    private final int frameInterval;
    private final int targetWidth;
    private final int targetHeight;
    private final int startOffset;

    /**
     * When positive, the number of cached frames that triggers onAllFramesFetched.
     */
    private int completeCount = 0;

    /**
     * One thread runs tasks in order, so the retriever is never used by two decodes at once.
     */
    private ExecutorService executor = Jarvis.newSingleThreadExecutor("LocalVideoFrameProvider");
    private int sampleOption = MediaMetadataRetriever.OPTION_CLOSEST_SYNC;
    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    public LocalVideoFrameProvider(Context context, String videoPath, int frameInterval, int targetWidth,
                                   int targetHeight, int startOffset) {
        this.videoPath = videoPath;
        this.frameInterval = frameInterval;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.startOffset = startOffset;

        // A bad source is only logged; later decodes then fail and reach onFrameFetchFailed.
        try {
            if (URLUtil.isContentUrl(videoPath)) {
                retriever.setDataSource(context, Uri.parse(videoPath));
            } else {
                retriever.setDataSource(videoPath);
            }
        } catch (Exception e) {
            CodeLogProxy.getInstance().logWarning(LocalVideoFrameProvider.class,CommonUtil.stackTraceToString(e));

        }
    }

    public LocalVideoFrameProvider(Context context, String videoPath, int frameInterval, int targetWidth,
                                   int targetHeight, int startOffset, int completeCount) {
        this(context, videoPath, frameInterval, targetWidth, targetHeight, startOffset);
        this.completeCount = completeCount;
    }

    @Override
    public Bitmap fetchFrame(int frameIndex) {
        Bitmap bitmap = frameCache.get(frameIndex);

        if (bitmap != null) {
            return bitmap;
        }
        // A request already queued is not queued twice; the caller gets null and waits for the
        // listener.
        if (pendingFrames.contains(frameIndex)) {
            return null;
        }

        pendingFrames.add(frameIndex);

        // After release nothing is queued, but the index stays pending, so later calls for it keep
        // returning null.
        if (executor != null && !executor.isShutdown()) {
            executor.submit(new FetchThumbnailTask(frameIndex));
        }

        return null;
    }


    @Override
    public void release() {
        // The retriever is released from a task so that decodes already queued run first; shutdown
        // still lets those queued tasks finish.
        if (!executor.isShutdown()) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    if (retriever != null) {
                        try {
                            retriever.release();
                        } catch (java.io.IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            executor.shutdown();
        }
    }

    /**
     * 一次性任务
     */
    private class FetchThumbnailTask implements Runnable {
        private int frameIndex;

        private FetchThumbnailTask(int frameIndex) {
            this.frameIndex = frameIndex;
        }

        @Override
        public void run() {
            final Bitmap scaledBitmap;
            final Bitmap rawBitmap;
            try {
                // For example, an offset of 500 ms, an interval of 1000 ms and index 3 give
                // 3,500,000 µs.
                long startTimeUs = (startOffset + frameInterval * frameIndex) * 1000L;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    rawBitmap = retriever.getScaledFrameAtTime(startTimeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, targetHeight, targetWidth);
                } else {
                    rawBitmap = retriever.getFrameAtTime(startTimeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                }
                // A null frame from the retriever throws here and goes to the failure path.
                int width = rawBitmap.getWidth();
                int height = rawBitmap.getHeight();

                // A single factor, targetHeight / width, is used on both axes, keeping the aspect
                // ratio; a raw width of 360 and targetHeight 120 give 1/3.
                float scaleWidth  = ((float) targetHeight) / width;

                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleWidth);

                scaledBitmap = Bitmap.createBitmap(rawBitmap, 0, 0, width, height, matrix, true);

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        frameCache.put(frameIndex, scaledBitmap);
                        pendingFrames.remove(frameIndex);

                        if (listener != null) {
                            listener.onFrameFetched(frameIndex, scaledBitmap);
                        }

                        // Runs on the main thread after the put, so the size check sees every
                        // frame stored so far.
                        if (completeCount > 0 && frameCache.size() == completeCount && listener != null) {
                            listener.onAllFramesFetched();
                        }
                    }
                });
            } catch (Throwable t) {
                // Any Throwable, including a null frame, is logged at verbose level before the
                // failure is reported.
                CodeLogProxy.getInstance().logVerbose(LocalVideoFrameProvider.class,CommonUtil.stackTraceToString(t));
                // Like a success, this runs on the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        pendingFrames.remove(frameIndex);
                        if (listener != null) {
                            listener.onFrameFetchFailed(frameIndex);
                        }
                    }
                });
            }
        }
    }
}
