/*
 * Relays engine and player events to three optional user callbacks, each reported first through
 * EmbedTtsLingxiReport and then forwarded if the matching callback is set. Engine init, start and
 * complete go to the status listener; playback events and synthesised data go to the player
 * callback; synthesis success and failure go to the TTS callback. The setters can be called at any
 * time with null, and every forward checks for null, so an unset callback only means the event is
 * reported and not passed on. Reports for data events are throttled to every twentieth item, and
 * success chunks are counted per segment id through two fields.
 */
package com.meituan.ai.speech.embedtts.custom;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.meituan.ai.speech.embedtts.TTSCallback;
import com.meituan.ai.speech.embedtts.engine.IEmbedTTSStatusListener;
import com.meituan.ai.speech.embedtts.errorcode.TTSErrorCode;
import com.meituan.ai.speech.embedtts.log.EmbedTtsLingxiReport;
import com.meituan.ai.speech.embedtts.player.TTSPlayerCallback;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Keep
public final class CustomEmbedTtsCallback implements ICustomEmbedTtsCallback{

    private TTSCallback userTtsCallback;
    private IEmbedTTSStatusListener userEmbedTTSStatusListener;
    private TTSPlayerCallback userTtsPlayerCallback;

    /**
     * Segment id from the previous onSynthesiseSuccess call with a non-empty id; starting as empty
     * means the first real id always counts as new.
     */
    private String currentSegmentId = "";
    /**
     * Zero-based position of the latest success chunk within currentSegmentId; -1 until the first
     * chunk with a non-empty id arrives.
     */
    private int textSynthesiseSuccessIndex = -1;

    @Override
    public void onEngineInitComplete(boolean success, String message) {
        EmbedTtsLingxiReport.reportEngineInit(success, message);
        if (userEmbedTTSStatusListener != null) {
            userEmbedTTSStatusListener.initComplete(success);
        }
    }

    @Override
    public void onEngineSynthesiseComplete(boolean success) {
        EmbedTtsLingxiReport.reportSynthesisComplete(success);
        if (userEmbedTTSStatusListener != null) {
            userEmbedTTSStatusListener.complete(success);
        }
    }

    @Override
    public void onEngineSynthesiseStart() {
        EmbedTtsLingxiReport.reportSynthesisStart();
        if (userEmbedTTSStatusListener != null) {
            userEmbedTTSStatusListener.start();
        }
    }

    @Override
    public void onPlayBuffer() {
        EmbedTtsLingxiReport.reportPlayerBuffer();
        if (userTtsPlayerCallback != null) {
            userTtsPlayerCallback.onBuffer();
        }
    }

    @Override
    public void onPlayEnd() {
        EmbedTtsLingxiReport.reportPlayerEnd();
        if (userTtsPlayerCallback != null) {
            userTtsPlayerCallback.onEnd();
        }
    }

    @Override
    public void onPlayFailed(int code, String message) {
        EmbedTtsLingxiReport.reportPlayerFail(code, message);
        // Interrupted output is still reported but never reaches the user player callback; every
        // other failure code does.
        if(code !=TTSErrorCode.ERROR_OUTPUT_INTERRUPTED){
            if (userTtsPlayerCallback != null) {
                userTtsPlayerCallback.onFailed(code, message);
            }
        }
    }

    @Override
    public void onPlayReady() {
        EmbedTtsLingxiReport.reportPlayerReady();
        if (userTtsPlayerCallback != null) {
            userTtsPlayerCallback.onReady();
        }
    }

    @Override
    public void onPlayStart() {
        EmbedTtsLingxiReport.reportPlayerStart();
        if (userTtsPlayerCallback != null) {
            userTtsPlayerCallback.onStart();
        }
    }

    @Override
    public void onPlayStop() {
        EmbedTtsLingxiReport.reportPlayerStop();
        if (userTtsPlayerCallback != null) {
            userTtsPlayerCallback.onStop();
        }
    }

    @Override
    public void onReceivedSynthesisedData(@NotNull byte[] data, int segmentId) {
        if (userTtsPlayerCallback != null) {
            // Only segment ids that are multiples of 20 (0, 20, 40, ...) are reported, while every
            // chunk is forwarded; with no player callback set nothing is reported at all.
            if (segmentId % 20 == 0) {
                EmbedTtsLingxiReport.reportPlayerDataSynthesised(data.length, segmentId);
            }
            userTtsPlayerCallback.onDataSynthesised(data, segmentId);
        }
    }

    @Override
    public void onSynthesiseFailed(String segmentId, int code, String message) {
        EmbedTtsLingxiReport.reportTranslateFail(segmentId, code, message);
        if(userTtsCallback!=null){
            userTtsCallback.failed(segmentId,code,message);
        }
    }

    @Override
    public void onSynthesiseSuccess(String  segmentId, int success, @NotNull byte[] data) {
        // A null or empty id skips counting and reporting, but the result is still forwarded to
        // the user below.
        if(!TextUtils.isEmpty(segmentId)){
            // A new id restarts the count and a repeated id advances it, so ids A, A, A, B give
            // indices 0, 1, 2, 0.
            if(!segmentId.equals(currentSegmentId)){ //换了个新的String
                textSynthesiseSuccessIndex = 0;
            } else {    //还是之前的String
                textSynthesiseSuccessIndex++;
            }
            currentSegmentId = segmentId;
            // Reports index 0, 20, 40 and so on, and also any chunk whose success value is -2,
            // whatever its index.
            if (success == -2 || textSynthesiseSuccessIndex % 20 == 0) {
                EmbedTtsLingxiReport.reportTranslateSuccess(segmentId, success, data.length, textSynthesiseSuccessIndex);
            }
        }

        if(userTtsCallback!=null) {
            userTtsCallback.success(segmentId, success, data);
        }
    }

    /**
     * Null detaches the listener; later engine events are then only reported.
     */
    public final void setEmbedTTSStatusListener(@Nullable IEmbedTTSStatusListener listener) {
        this.userEmbedTTSStatusListener = listener;
    }

    public final void setUserTtsCallback(@Nullable TTSCallback callback) {
        this.userTtsCallback = callback;
    }

    public final void setUserTtsPlayerCallback(@Nullable TTSPlayerCallback callback) {
        this.userTtsPlayerCallback = callback;
    }
}
