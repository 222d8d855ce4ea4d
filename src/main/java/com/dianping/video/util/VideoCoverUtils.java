/*
 * Writes a cover JPEG for a video into workDir and returns its path. It returns null when the
 * directory or the fixed cover path is not writable, or when no frame could be saved. When
 * callReal is set and the source is not a content URI, FlavorCompat.createCover is tried first.
 * Otherwise, or if that fails, a frame is taken with MediaMetadataRetriever.
 */
package com.dianping.video.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.webkit.URLUtil;

import com.dianping.video.log.CodeLogProxy;

import java.io.File;
import java.io.IOException;

public class VideoCoverUtils {
    public static String createCover(Context ctx, String source, String workDir, boolean callReal, String category) {
        if (!VideoUtils.canWritePath(ctx, workDir, category) || !VideoUtils.canWritePath(ctx, workDir + File.separator + "ffmpeg_cover.jpg", category)) {
            return null;
        }

        if (callReal && !URLUtil.isContentUrl(source)) {
            // The millisecond timestamp in the name keeps repeated calls from reusing one file
            // name.
            String createdCover = workDir + File.separator + "ffmpeg_cover" + System.currentTimeMillis() + ".jpg";
            if (FlavorCompat.createCover(source, createdCover, workDir)) {
                return createdCover;
            }
        }

        // 使用 android mediaMetadataRetriever
        String createdCover = workDir + File.separator + "cover" + System.currentTimeMillis() + ".jpg";
        if (extractFrameToFile(ctx, source, createdCover)) {
            CodeLogProxy.getInstance().logWarning(VideoCoverUtils.class, "createCover suc");
            return createdCover;
        }

        return null;
    }

    private static boolean extractFrameToFile(Context ctx, String source, String targetFileName) {
        // Android 系创建封面
        MediaMetadataRetriever mediaMetadataRetriever = null;
        boolean success = false;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            // Content URIs need the Context overload of setDataSource, while plain paths use the
            // string form.
            if (URLUtil.isContentUrl(source)) {
                mediaMetadataRetriever.setDataSource(ctx, Uri.parse(source));
            } else {
                mediaMetadataRetriever.setDataSource(source);
            }
            Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(0);

            // If no frame comes back for time 0, the no-argument form lets the retriever choose a
            // representative frame.
            if (bitmap == null) {
                bitmap = mediaMetadataRetriever.getFrameAtTime();
            }
            if (bitmap != null) {
                success = VideoUtils.saveBitmapAsJpeg(bitmap, new File(targetFileName));
            }
        } catch (Exception e) {
            // Any failure leaves success false, so createCover returns null.
            e.printStackTrace();
        } finally {
            // Released in finally so the retriever is freed on every path. release is declared to
            // throw IOException, hence the inner catch.
            if (mediaMetadataRetriever != null) {
                try {
                    mediaMetadataRetriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }
}
