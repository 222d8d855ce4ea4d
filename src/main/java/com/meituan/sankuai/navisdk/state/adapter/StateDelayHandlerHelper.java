/*
 * Schedules three kinds of delayed events on a main-thread Handler, one message code per kind.
 * When a message fires, it is routed to the matching method of a single listener. Posting an
 * operate or overview recovery first cancels any pending message of the same kind, so at most one
 * of each is queued. Animation posts do not cancel. A message that fires while no listener is set
 * does nothing.
 */
package com.meituan.sankuai.navisdk.state.adapter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

public class StateDelayHandlerHelper {
    public final String TAG = StateDelayHandlerHelper.class.getSimpleName();
    public static final int MSG_ANIMATION = 1;
    public static final int MSG_OVERVIEW_RECOVER = 2;
    public static final int MSG_OPERATE_RECOVER= 3;
    /**
     * Bound to the main looper whatever thread creates the helper, so listener methods run on the
     * main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what)
            {
                case MSG_ANIMATION:
                    if(listener != null){
                        listener.onAnimationFinished();
                    }
                    break;
                case MSG_OPERATE_RECOVER:
                    if (listener != null){
                        listener.onOperateRecoverFinished();
                    }
                    break;
                case MSG_OVERVIEW_RECOVER:
                    if(listener != null){
                        listener.onOverviewRecoverFinished();
                    }
                    break;
            }
            // Returning false lets Handler.handleMessage run as well, which does nothing here
            // because the Handler is not subclassed.
            return false;
        }
    });

    public OnDelayFinishListener listener;

    public interface OnDelayFinishListener {
        void onOverviewRecoverFinished();
        void onOperateRecoverFinished();
        void onAnimationFinished();
    }

    public void cancelAll() {
        cancelAnimation();
        cancelOverviewRecover();
        cancelOperateRecover();
        // Also drops any other queued messages or runnables on this handler, not only the three
        // known codes.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 延迟恢复操作态
     */
    public void postOperateRecover(long delayMs) {
        cancelOperateRecover();
        Message message = handler.obtainMessage();
        message.what = MSG_OPERATE_RECOVER;
        message.arg1 = (int) delayMs;
        handler.sendMessageDelayed(message, delayMs);
    }

    /**
     * 延迟恢复全览态
     */
    public void postOverviewRecover(long delayMs) {
        cancelOverviewRecover();
        Message message = handler.obtainMessage();
        message.what = MSG_OVERVIEW_RECOVER;
        message.arg1 = (int) delayMs;
        handler.sendMessageDelayed(message, delayMs);
    }

    /**
     * 延迟收尾 动画区间
     */
    public void postAnimation(long delayMs) {
        // Nothing is cancelled first, so repeated calls queue several MSG_ANIMATION messages.
        // StateMachineAdapter cancels before each post.
        Message message = handler.obtainMessage();
        message.what = MSG_ANIMATION;
        message.arg1 = (int) delayMs;
        handler.sendMessageDelayed(message, delayMs);
    }


    /**
     * 取消延迟恢复操作态
     */
    public void cancelOperateRecover() {
        handler.removeMessages(MSG_OPERATE_RECOVER);
    }

    /**
     * 取消延迟恢复全览态
     */
    public void cancelOverviewRecover() {
        handler.removeMessages(MSG_OVERVIEW_RECOVER);
    }

    /**
     * 取消动画收尾
     */
    public void cancelAnimation() {
        handler.removeMessages(MSG_ANIMATION);
    }


    /**
     * 设置延迟回调
     */
    public void setOnDelayFinishListener(OnDelayFinishListener listener) {
        this.listener = listener;
    }
}
