/*
 * Base type for audio decoders that deliver their output through a listener rather than by return
 * values. A caller sets the listener, calls start, and then calls decodeNext repeatedly until
 * isFinished is true.
 */
package com.dianping.video.template.decoder;

import android.media.MediaFormat;

import java.nio.ByteBuffer;

public abstract class BaseAudioDecoder {
    protected String sourcePath;
    protected String codecName;
    protected IAudioDecoderListener listener;
    public abstract void start();
    public abstract void stop();
    public abstract void seek(long durationMs);
    public abstract boolean isFinished();
    /**
     * Decodes one step on the caller's thread; decoded samples reach the listener before it returns.
     */
    public abstract void decodeNext();
    public void setListener(IAudioDecoderListener listener){
        this.listener=listener;
    }

    /**
     * Every callback gets the codec name, so one listener can tell several decoders apart.
     */
    public interface IAudioDecoderListener {
        void onFormatChanged(String codecName, MediaFormat newFormat);
        void onFrameDecoded(String codecName, ByteBuffer byteBuffer, long presentationTimeUs);
        void onFinished(String codecName);
    }
}
