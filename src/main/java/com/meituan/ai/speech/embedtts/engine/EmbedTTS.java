/*
 * Java side of the native "embedtts" library. init loads the library, sets an optional license
 * path, passes config and model bytes to the native engine and tells the status listener whether
 * that worked. startSynthesisVoice runs the native synthesis under a lock and wraps it in start
 * and complete events. getPcm and onFailed pass each result to the IEmbedTTSCallback and set
 * completeSuccess, which complete reports once synthesisVoice returns. getPcm and onFailed use
 * callback without a null check, so setCallback has to be called before any result arrives.
 */
package com.meituan.ai.speech.embedtts.engine;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import java.util.concurrent.locks.ReentrantLock;

@Keep
public class EmbedTTS {
    private final String TAG = "EmbedTTS";
    private String currentSynthesisText = "";
    /**
     * Set by getPcm on the chunk with isEnd 1 and cleared by onFailed. startSynthesisVoice passes
     * its value to listener.complete.
     */
    private boolean completeSuccess = false;

    public String getVersion() {
        final String VERSION = "1.1.6-64bit-v7a-1";
        return VERSION;
    }

    private IEmbedTTSCallback callback;
    private IEmbedTTSStatusListener listener;

    private ReentrantLock lock = new ReentrantLock();
    /**
     * Becomes true only after initTtsEngine returns; a failed library load leaves it false.
     */
    private boolean isEngineInitSuccess;

    public boolean isEngineInitSuccess() {
        return isEngineInitSuccess;
    }

    /**
     * Catching Throwable turns a link error from a missing or broken library into a false return
     * instead of an exception.
     */
    private boolean loadLibrary() {
        try {
            System.loadLibrary("embedtts");
            return true;
        } catch (Throwable th) {
           th.printStackTrace();
            return false;
        }
    }

    @Keep
    public native void setVoiceName(byte[] name, int len);

    @Keep
    public native void setParams(double rate, double pitch, double volume);

    @Keep
    private native int synthesisVoice(String text);

    @Keep
    private native void stop();

    @Keep
    private native void initTtsEngine(byte[] config, int configSize, byte[] model, int modelSize);

    @Keep
    private native void setFilePath(String path);

    @Keep
    public native int getStatus();

    public void getPcm(int error, byte[] data, double rtf, int isEnd, String version){
        Log.d(TAG, "[Success]" + "threadid=" + Thread.currentThread().getId() + "，" + "time=" + error
                    + "，" + "rtf="  + rtf + "，"+ "isEnd=" + isEnd
                + "，size=" + (data==null?0:data.length) + "，version=" + version);
        callback.success(error, data, rtf, isEnd);
        // Only the chunk flagged isEnd == 1 marks the run as successful.
        if(isEnd == 1){
            completeSuccess = true;
        }
    }

    public void onFailed(int code, String message, String version){
        Log.e(TAG,"[Failed]" + "code=" + code + "，" + "message=" + message + "，version=" + version);
        callback.failed(code, message);
        completeSuccess = false;
    }

    public void startSynthesisVoice(String text){
        // Stored before taking the lock, so a newer call made while this one waits overwrites it.
        currentSynthesisText = text;
        lock.lock();
        // After getting the lock, the request is dropped if a later call has changed
        // currentSynthesisText in the meantime.
        if(currentSynthesisText.equals(text)){
            if(listener!=null){
                listener.start();
            }
            synthesisVoice(text);
            if(listener!=null){
                listener.complete(completeSuccess);
            }
        }
        lock.unlock();
    }

    public void stopSynthesis(){
        stop();
    }

    public void setCallback(IEmbedTTSCallback callback) {
        this.callback = callback;
    }

    public void setStatusListener(IEmbedTTSStatusListener listener) {
        this.listener = listener;
    }

    /**
     * config and model must be non-null because their lengths are read; an empty or null
     * licensePath skips setFilePath.
     */
    public void init(byte[] config, byte[] model, String licensePath) {
        isEngineInitSuccess = false;
        if (loadLibrary()) {
            if(!TextUtils.isEmpty(licensePath)){
                setFilePath(licensePath);
            }
            // initTtsEngine returns nothing, so success here only means the library loaded and
            // this call did not throw.
            initTtsEngine(config, config.length, model, model.length);
            isEngineInitSuccess = true;
        }
        if(listener!=null) {
            listener.initComplete(isEngineInitSuccess);
        }
    }
}
