// Stand-in for the video SDK's media transcoder: MediaTranscoder.
package com.dianping.video.videofilter.transcoder;

import android.content.Context;
import android.net.Uri;
import android.webkit.URLUtil;

import com.dianping.video.model.TranscodeVideoModel;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The transcoder and its callbacks. There are no codecs on this host, so a transcode passes the
 * source through: the source file is copied to the target as it is.
 */
public class MediaTranscoder {

    private static final MediaTranscoder INSTANCE = new MediaTranscoder();

    public interface OnTranscodeListener {
        void onTranscodeProgress(double progress);

        void onTranscodeCompleted();

        void onTranscodeCanceled();

        void onTranscodeFailed(Exception exception);
    }

    public static MediaTranscoder getInstance() {
        return INSTANCE;
    }

    /** Copies the model's source to its target; false (and onTranscodeFailed) when that fails. */
    public boolean transcode(Context context, TranscodeVideoModel model, String privacyToken, OnTranscodeListener listener) {
        try (InputStream in = URLUtil.isContentUrl(model.originVideoPath)
                ? context.getContentResolver().openInputStream(Uri.parse(model.originVideoPath))
                : new FileInputStream(model.originVideoPath);
             OutputStream out = new FileOutputStream(model.targetVideoPath)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                if (model.cancelled) {
                    if (listener != null) {
                        listener.onTranscodeCanceled();
                    }
                    return false;
                }
                out.write(buffer, 0, n);
            }
        } catch (IOException | RuntimeException e) {
            if (listener != null) {
                listener.onTranscodeFailed(e);
            }
            return false;
        }
        if (listener != null) {
            listener.onTranscodeProgress(1.0);
            listener.onTranscodeCompleted();
        }
        return true;
    }
}
