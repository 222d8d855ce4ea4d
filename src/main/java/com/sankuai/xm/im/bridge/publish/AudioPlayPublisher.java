/*
 * Adapts the audio-playback listener to the bridge publisher under the event name dxsdk.audioPlay.
 * Results reach frontends only through callbacks built by createCallback, because nothing is
 * registered with the SDK here.
 */
package com.sankuai.xm.im.bridge.publish;

import com.sankuai.xm.base.voicemail.IAudioPlayListener;
import com.sankuai.xm.im.bridge.base.bridge_impl.proto_result.IProtoEventResult;
import com.sankuai.xm.im.bridge.business.proto.im.EventLogicUtil;

public class AudioPlayPublisher extends BridgePublisher<IAudioPlayListener> {

    public AudioPlayPublisher() {
        super("dxsdk.audioPlay");
    }

    @Override
    protected IAudioPlayListener createCallback(IProtoEventResult result) {
        return EventLogicUtil.audioPlayListener(result);
    }

    @Override
    protected boolean registerCallback(short channel, IAudioPlayListener callback) {
        // Returning false means bindEvent never marks this publisher registered and always returns
        // false. The listener is therefore only reachable through createContainerCallback.
        return false;
    }

    @Override
    protected boolean unregisterCallback(short channel, IAudioPlayListener callback) {
        return false;
    }
}
