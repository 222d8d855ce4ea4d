/*
 * Base class for scale callbacks that moves calls arriving from the hardware service onto one
 * shared background thread. onHWWeightChange and onHWError wrap the listener and its payload in a
 * message and post it to a static Handler, whose callback then invokes onWeightChange or onError
 * on that thread. Subclass code therefore never runs on the calling Binder thread. Every instance
 * shares the single HandlerThread that the first constructor creates.
 */
package com.sankuai.hardware.mthwsrvmgrsdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;

import androidx.annotation.NonNull;

public abstract class WeightListener extends IWeightListener.Stub {
    private static final int MSG_WEIGHT_CHANGE = 16;
    private static final int MSG_SCALES_ERROR = 17;
    private static Handler mWeightHandler;
    /**
     * Guards creation of mWeightHandler so concurrent constructors cannot each start a thread.
     */
    private static Object mLock = new Object();

    private static  Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {

            if (MSG_WEIGHT_CHANGE == msg.what) {
                MessageInfo messageInfo = (MessageInfo) msg.obj;
                if (messageInfo != null && messageInfo.listener != null) {
                    messageInfo.listener.onWeightChange(messageInfo.info);
                }
            } else if (MSG_SCALES_ERROR == msg.what) {
                ErrorInfo errorInfo = (ErrorInfo) msg.obj;
                if (errorInfo != null && errorInfo.listener != null) {
                    errorInfo.listener.onError(errorInfo.code, errorInfo.message);
                }
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }
    };

    public abstract void onWeightChange(WeightInfo result);

    /**
     * 电子秤错误回调
     */
    public void onError(int code, String message) {
    }

    public WeightListener() {
        // Each constructor goes through initHandler, so the shared handler exists before any
        // callback can post to it.
        initHandler();
    }

    private static Handler initHandler() {
        synchronized(mLock) {
            if (mWeightHandler == null) {
                // Nothing here quits the thread, so it keeps running after any listener is
                // dropped.
                HandlerThread handlerThread = new HandlerThread("ScaleWeightHandler");
                handlerThread.start();
                mWeightHandler = new Handler(handlerThread.getLooper(), mCallback);
            }
            return mWeightHandler;
        }
    }

    @Override
    public void onHWWeightChange(WeightInfo result) throws RemoteException {
        // Posting returns at once; results are delivered to onWeightChange in the order they were
        // posted, one at a time on the shared thread.
        mWeightHandler.sendMessage(mWeightHandler.obtainMessage(MSG_WEIGHT_CHANGE, new MessageInfo(this, result)));
    }

    @Override
    public void onHWError(int code, String message) throws RemoteException {
        mWeightHandler.sendMessage(mWeightHandler.obtainMessage(MSG_SCALES_ERROR, new ErrorInfo(this, code, message)));
    }

    /**
     * Pairs the target listener with its payload because the static callback has no other way to
     * know which instance to call.
     */
    private class MessageInfo {
        WeightListener listener;
        WeightInfo info;

        public MessageInfo(WeightListener listener, WeightInfo info) {
            this.listener = listener;
            this.info = info;
        }
    }

    private class ErrorInfo {
        WeightListener listener;
        int code;
        String message;

        public ErrorInfo(WeightListener listener, int code, String message) {
            this.listener = listener;
            this.code = code;
            this.message = message;
        }
    }
}
