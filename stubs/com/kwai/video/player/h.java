// Stand-in for the Kwai player kit's engine media player (the native player under the kit, obfuscated `h`): a device that decodes and shows nothing; it reports prepared, started, completed and errors to its listeners on the main looper.
package com.kwai.video.player;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.File;

public class h {

    public interface n {
        void onPrepared(h mediaPlayer);
    }

    public interface OnCompletionListener {
        void onCompletion(h mediaPlayer);
    }

    public interface OnErrorListener {
        void onError(h mediaPlayer, int what, int extra, String message);
    }

    /** The source could not be opened. */
    public static final int ERROR_OPEN_SOURCE = -1004;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String dataSource;
    private n preparedListener;
    private com.kwai.video.waynevod.d.i startListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private boolean prepared;
    private boolean playing;
    private boolean looping;
    private boolean released;
    private long position;

    public void setDataSource(String source) {
        dataSource = source;
    }

    public void setOnPreparedListener(n listener) {
        preparedListener = listener;
    }

    public void setOnStartListener(com.kwai.video.waynevod.d.i listener) {
        startListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    /** A missing source, or a local file that is not there, is an error; any other source opens. */
    public void prepareAsync() {
        prepared = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                if (!canOpen(dataSource)) {
                    if (errorListener != null) {
                        errorListener.onError(h.this, ERROR_OPEN_SOURCE, 0, "cannot open " + dataSource);
                    }
                    return;
                }
                prepared = true;
                if (preparedListener != null) {
                    preparedListener.onPrepared(h.this);
                }
            }
        });
    }

    private static boolean canOpen(String source) {
        if (source == null || source.isEmpty()) {
            return false;
        }
        Uri uri = Uri.parse(source);
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return new File(uri.getScheme() == null ? source : uri.getPath()).exists();
        }
        return true;
    }

    /** Nothing is decoded, so a started play ends at once unless it loops. */
    public void start() {
        if (!prepared || released) {
            return;
        }
        playing = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (released || !playing) {
                    return;
                }
                if (startListener != null) {
                    startListener.onStart();
                }
                if (!looping) {
                    playing = false;
                    if (completionListener != null) {
                        completionListener.onCompletion(h.this);
                    }
                }
            }
        });
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        playing = false;
        prepared = false;
        position = 0;
    }

    public void seekTo(long msec) {
        position = msec;
    }

    public void release() {
        stop();
        released = true;
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getCurrentPosition() {
        return position;
    }

    /** No stream is parsed, so no length is known. */
    public long getDuration() {
        return 0;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public boolean isLooping() {
        return looping;
    }

    public void setVolume(float left, float right) {
    }

    public void setSpeed(float speed) {
    }

    public void setSurface(Surface surface) {
    }
}
