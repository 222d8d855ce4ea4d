/*
 * Adapts the voice-recording listener to the bridge publisher under dxsdk.audioRecord. Only
 * per-container callbacks from createContainerCallback deliver results, since registration is a
 * no-op.
 */
package com.sankuai.xm.im.bridge.publish;

import com.sankuai.xm.base.voicemail.IRecordListener;
import com.sankuai.xm.im.bridge.base.bridge_impl.proto_result.IProtoEventResult;
import com.sankuai.xm.im.bridge.business.proto.im.EventLogicUtil;

public class AudioRecordPublisher extends BridgePublisher<IRecordListener> {

    public AudioRecordPublisher() {
        super("dxsdk.audioRecord");
    }

    @Override
    protected IRecordListener createCallback(IProtoEventResult result) {
        return EventLogicUtil.audioRecordListener(result);
    }

    @Override
    protected boolean registerCallback(short channel, IRecordListener callback) {
        // A false result keeps registered unset, so every bindEvent on this publisher ends with
        // false.
        return false;
    }

    @Override
    protected boolean unregisterCallback(short channel, IRecordListener callback) {
        return false;
    }
}
