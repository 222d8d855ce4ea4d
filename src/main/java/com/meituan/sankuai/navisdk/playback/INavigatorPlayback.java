/*
 * Contract for the navigation playback module: init connects it to a call manager and an optional
 * info provider, after which it holds a view, reports engine navigation errors, exposes its
 * consumer and is detached by onDestroy.
 */
package com.meituan.sankuai.navisdk.playback;

import com.meituan.sankuai.navisdk.api.inside.interfaces.IBaseNaviView;
import com.meituan.sankuai.navisdk.infrastructure.callcenter.CallManager;
import com.meituan.sankuai.navisdk.playback.consumer.IPlaybackConsumer;
import com.meituan.sankuai.navisdk.shadow.init.InfoProvider;

/**
 * @Description 导航回溯模块接口
 */
public interface INavigatorPlayback {

    void init(CallManager callManager, InfoProvider infoProvider);

    IBaseNaviView getView();

    void setView(IBaseNaviView view);

    boolean isHasNaviError();

    void onDestroy();

    IPlaybackConsumer getConsumer();

}
