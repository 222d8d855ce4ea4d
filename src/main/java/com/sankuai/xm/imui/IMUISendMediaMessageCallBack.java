/*
 * Acts as the send callback for media messages and forwards each send event to the listeners
 * registered for the message's session. Before a send, preProcess makes sure a video message whose
 * status is 5 has a thumbnail file on disk. If the file is missing, it is generated from the video
 * through VideoService. When the top activity's session fragment is visible, that message is then
 * refreshed. Every path through preProcess ends in exactly one success or failure call on the
 * supplied callback. Progress, status, success and failure events are fanned out to listeners that
 * ListenerManager stores under the session's key string.
 */
package com.sankuai.xm.imui;

import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.base.callback.CallbackHelper;
import com.sankuai.xm.base.lifecycle.LifecycleService;
import com.sankuai.xm.base.service.ServiceManager;
import com.sankuai.xm.base.trace.Tracing;
import com.sankuai.xm.base.util.JavaFileUtils;
import com.sankuai.xm.base.util.TextUtils;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.api.VideoService;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.MediaMessage;
import com.sankuai.xm.im.message.bean.VideoMessage;
import com.sankuai.xm.im.message.handler.VideoMsgHandler;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.listener.ListenerManager;
import com.sankuai.xm.imui.session.SessionContext;
import com.sankuai.xm.imui.session.SessionFragment;
import com.sankuai.xm.imui.session.listener.IMsgSendStateListener;

import java.util.List;

/**
 * 媒体消息发送回调，发送前为视频消息生成封面
 *
 */
public class IMUISendMediaMessageCallBack implements IMClient.SendMessagePreProcessableCallback {

    /**
     * Listeners are looked up again on each event rather than cached, so the current registrations
     * for the message's session are always used.
     */
    private List<IMsgSendStateListener> getSessionListeners(IMMessage msg) {
        String sessionKey = SessionId.fromMessage(msg).toKeyString();
        List<IMsgSendStateListener> listeners = ListenerManager.getInstance().getMsgSendStateListeners(sessionKey);
        return listeners;
    }

    @Override
    public void onProgress(MediaMessage msg, double progress, double total) {
        for (IMsgSendStateListener listener : getSessionListeners(msg)) {
            listener.onProgress(msg, progress, total);
        }
    }

    @Override
    public void preProcess(final IMMessage msg, final Callback<IMMessage> callback) {
        // Only video messages with status 5 need a thumbnail; every other message passes straight
        // through to the success call at the end.
        if (msg instanceof VideoMessage) {
            VideoMessage videoMsg = (VideoMessage) msg;
            if (videoMsg.getMsgStatus() == 5) {
                String path = videoMsg.getThumbnailPath();
                // When no thumbnail path is set, a default path is computed and stored on the
                // message so the generation step and the later send use the same path.
                if (TextUtils.isEmpty(path)) {
                    path = VideoMsgHandler.getThumbnailPath(videoMsg);
                    videoMsg.setThumbnailPath(path);
                }
                if (!JavaFileUtils.exists(path)) {
                    // 封面文件不存在，由视频生成
                    VideoService service = ServiceManager.getService(VideoService.class);
                    if (service != null) {
                        // Whether generation worked is judged only by the file existing
                        // afterwards, hence the second existence check below.
                        service.setVideoAttribute(videoMsg.getPath(), path);
                        if (!JavaFileUtils.exists(path)) {
                            CallbackHelper.onFailure(callback,
                                    10018, "create thumb failed");
                        } else {
                            // The refresh happens only if a session fragment belongs to the
                            // current top activity and is visible; it is posted to the UI thread
                            // inside a tracing-wrapped runnable.
                            final SessionFragment fragment = SessionContext.getSessionFragment(LifecycleService.getInstance().getTopActivity());
                            if (fragment != null && fragment.isVisible()) {
                                fragment.postOnUiThread(Tracing.wrapRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        fragment.refreshMessage(videoMsg.getMsgUuid());
                                    }
                                }));
                            }
                            // Success is reported immediately, without waiting for the posted
                            // refresh to run.
                            CallbackHelper.onSuccess(callback, msg);
                        }
                    } else {
                        // A missing VideoService is reported with the same code and message as a
                        // failed generation.
                        CallbackHelper.onFailure(callback,
                                10018, "create thumb failed");
                    }
                } else {
                    CallbackHelper.onSuccess(callback, msg);
                }
                // Returning here keeps the final success call from firing a second time for video
                // messages.
                return;
            }
        }
        CallbackHelper.onSuccess(callback, msg);
    }

    /**
     * No-op; media status changes are not forwarded to session listeners.
     */
    @Override
    public void onMediaStatusChanged(MediaMessage mediaMessage, int offset) {
    }

    @Override
    public void onSuccess(IMMessage msg) {
        for (IMsgSendStateListener listener : getSessionListeners(msg)) {
            listener.onSuccess(msg);
        }
    }

    /**
     * No-op; the prepared event is not forwarded to session listeners.
     */
    @Override
    public void onPrepared(IMMessage msg) {
    }

    @Override
    public void onStatusChanged(IMMessage msg, int offset) {
        for (IMsgSendStateListener listener : getSessionListeners(msg)) {
            listener.onStatusChanged(msg, offset);
        }
    }

    @Override
    public void onFailure(IMMessage msg, int errCode) {
        for (IMsgSendStateListener listener : getSessionListeners(msg)) {
            listener.onFailure(msg, errCode);
        }
    }
}
