/*
 * Bridges media download progress from the IM client to frontends under dxsdk.mediaDownload. The
 * download listener is registered globally, and the channel argument is unused.
 */
package com.sankuai.xm.im.bridge.publish;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.bridge.base.bridge_impl.proto_result.IProtoEventResult;
import com.sankuai.xm.im.bridge.business.proto.im.EventLogicUtil;
import com.sankuai.xm.im.transfer.download.DownloadOperationListener;

public class MediaDownloadPublisher extends BridgePublisher<DownloadOperationListener> {

    public MediaDownloadPublisher() {
        // With the default channel -1, every envelope from this publisher includes channelId -1.
        super("dxsdk.mediaDownload");
    }

    @Override
    protected DownloadOperationListener createCallback(IProtoEventResult result) {
        return EventLogicUtil.downloadListener(result);
    }

    @Override
    protected boolean registerCallback(short channel, DownloadOperationListener callback) {
        IMClient.getInstance().registerDownloadListener(callback);
        // Returning true lets bindEvent proceed to record the container's event id.
        return true;
    }

    @Override
    protected boolean unregisterCallback(short channel, DownloadOperationListener callback) {
        IMClient.getInstance().unregisterDownloadListener(callback);
        return true;
    }
}
