/*
 * Routes the navigation engine's playback events to GatherPlayback and keeps the playback view and
 * consumer. The constructor builds the consumer. init then applies tokens, gets the NaviEngine
 * through the INaviTbt in the call manager, and installs an observer that turns each engine
 * message into a TbtMsgExtra. isHasNaviError and onDestroy act on the engine stored by init.
 * Before init, the first returns false and the second does nothing.
 */
package com.meituan.sankuai.navisdk.playback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.sankuai.map.navi.naviengine.NaviEngine;
import com.meituan.sankuai.map.navi.naviengine.playback.NaviPlaybackMsg;
import com.meituan.sankuai.map.navi.naviengine.playback.NaviPlaybackObserver;
import com.meituan.sankuai.navisdk.api.inside.adapter.NavigatorInternal;
import com.meituan.sankuai.navisdk.api.inside.interfaces.IBaseNaviView;
import com.meituan.sankuai.navisdk.infrastructure.callcenter.CallManager;
import com.meituan.sankuai.navisdk.init.NaviInit;
import com.meituan.sankuai.navisdk.playback.consumer.IPlaybackConsumer;
import com.meituan.sankuai.navisdk.playback.consumer.PlaybackConsumer;
import com.meituan.sankuai.navisdk.playback.data.TbtMsgExtra;
import com.meituan.sankuai.navisdk.shadow.init.InfoProvider;
import com.meituan.sankuai.navisdk.tbt.interfaces.INaviTbt;
import com.sankuai.andytools.LogUtils;

import java.lang.ref.WeakReference;

/**
 * @Description 导航回溯模块
 */
public class NavigatorPlayback implements INavigatorPlayback {

    private static final String TAG = "NavigatorPlayback";

    /**
     * Held weakly so this module does not keep a released view alive. getView returns null once
     * the view is collected or after setView(null).
     */
    private WeakReference<IBaseNaviView> viewRef;
    private NaviPlaybackObserver playbackObserver;
    private NaviEngine naviEngine;

    @NonNull
    private final IPlaybackConsumer consumer;

    public NavigatorPlayback(CallManager callManager, NavigatorInternal navigatorInternal) {
        consumer = new PlaybackConsumer(callManager, navigatorInternal);
    }

    @Override
    public void init(final CallManager callManager, @Nullable InfoProvider infoProvider) {
        // Any exception during setup is logged and swallowed, so a failure can leave naviEngine
        // null or set without an observer. The later methods tolerate a null engine.
        try {
            PlaybackConstants.applyTokens(infoProvider);
            INaviTbt tbtConsumer = callManager.get(INaviTbt.class);
            naviEngine = tbtConsumer.getNaviEngine();
            playbackObserver = new NaviPlaybackObserver() {
                @Override
                public void onEventMsg(NaviPlaybackMsg msg) {
                    try {
                        // The message type is carried as a string and the last field is left
                        // empty. A failure on one message is logged and does not stop later
                        // messages.
                        TbtMsgExtra data = new TbtMsgExtra(String.valueOf(msg.type), msg.timestamp, msg.lat, msg.lon, msg.msg, "");
                        GatherPlayback.getInstance(NaviInit.getContext()).onTbtMsg2(data);
                    } catch (Exception e) {
                        LogUtils.logFormatted(TAG, "onEventMsg() called with: msg = [" + msg + "]", e);
                    }
                }
            };
            naviEngine.setPlaybackObserver(playbackObserver);
        } catch (Exception e) {
            LogUtils.logWithThrowable(TAG, "init() called with: callManager = [" + callManager + "]", e);
        }
    }

    @Override
    public IBaseNaviView getView() {
        if (viewRef == null) {
            return null;
        }
        return viewRef.get();
    }

    @Override
    public void setView(IBaseNaviView view) {
        if (view == null) {
            viewRef = null;
            return;
        }
        viewRef = new WeakReference<>(view);
    }

    @Override
    public boolean isHasNaviError() {
        if (naviEngine == null) {
            return false;
        }
        return naviEngine.isHasNaviError();
    }

    @Override
    public void onDestroy() {
        // Only detaches the observer. naviEngine stays referenced, so isHasNaviError keeps
        // querying it afterwards.
        if (naviEngine != null) {
            naviEngine.setPlaybackObserver(null);
        }
    }

    static String getTag() {
        return TAG;
    }

    @Override
    public IPlaybackConsumer getConsumer() {
        return consumer;
    }

}
