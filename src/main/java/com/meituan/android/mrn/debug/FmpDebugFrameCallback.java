/*
 * Refreshes an MRNFmpDebugView with the current wall-clock time once per frame: the constructor
 * posts the first callback, and each doFrame reposts itself while the view's isRunning is true,
 * ending once it turns false or MRNFsTimeLoggerImpl.enabled is off.
 */
package com.meituan.android.mrn.debug;

import com.facebook.react.modules.core.ChoreographerCompat;
import com.meituan.android.mrn.monitor.MRNFsTimeLoggerImpl;

public class FmpDebugFrameCallback extends ChoreographerCompat.FrameCallback {

    private MRNFmpDebugView debugView;
    private ChoreographerCompat choreographer;

    public FmpDebugFrameCallback(MRNFmpDebugView debugView, ChoreographerCompat choreographer) {
        this.debugView = debugView;
        this.choreographer = choreographer;
        // With a null choreographer, postFrameCallback() is never called and doFrame returns immediately.
        if (choreographer != null) {
            choreographer.postFrameCallback(this);
        }
    }


    @Override
    public void doFrame(long frameNanos) {
        //停止View更新
        if (!MRNFsTimeLoggerImpl.enabled || debugView == null || choreographer == null) {
            return;
        }
        // After any check fails this instance stops reposting itself, so only a new callback
        // resumes updates.
        debugView.setRealTime(System.currentTimeMillis());

        //停止刷新逻辑
        if (debugView.isRunning) {
            choreographer.postFrameCallback(this);
        }
    }
}
