/*
 * Customizes a chat session screen from a Params bundle: applyParams copies the session settings
 * into fields that the overriding hooks later read to build the title bar, banner, message view
 * adapters and send panel. One BannerAdapter is created lazily, then fed each loaded message list,
 * refreshed on resume and asked for user info when a message goes out. Outgoing messages get a
 * JSON extension and an analytics report before being passed on to the superclass. applyParams has
 * to run before these hooks are first called, or they see a null title and a zero session type.
 */
package com.sankuai.saas.store.biz.daxiang.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sankuai.saas.biz.R;
import com.sankuai.saas.biz.daxiang.DaXiangService;
import com.sankuai.saas.biz.daxiang.module.IMPluginPermission;
import com.sankuai.saas.foundation.log.LxService;
import com.sankuai.saas.foundation.log.model.LxBean;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.store.biz.daxiang.Constants;
import com.sankuai.saas.store.biz.daxiang.IMBizConfig;
import com.sankuai.saas.store.biz.daxiang.ImPluginConfig;
import com.sankuai.saas.store.biz.daxiang.Utils;
import com.sankuai.saas.store.biz.daxiang.api.ImUserInfo;
import com.sankuai.saas.store.biz.daxiang.plugin.RecommendGoodsPlugin;
import com.sankuai.saas.store.biz.daxiang.plugin.SendCouponPlugin;
import com.sankuai.saas.store.biz.daxiang.ui.adapter.BannerAdapter;
import com.sankuai.saas.store.biz.daxiang.ui.adapter.CommonClickAdapters;
import com.sankuai.saas.store.biz.daxiang.ui.adapter.IExtraAdapters;
import com.sankuai.xm.imui.common.adapter.IBannerAdapter;
import com.sankuai.xm.imui.common.panel.adapter.DefaultSendPanelAdapter;
import com.sankuai.xm.imui.common.panel.adapter.ISendPanelAdapter;
import com.sankuai.xm.imui.common.panel.plugin.CameraPlugin;
import com.sankuai.xm.imui.common.panel.plugin.EmotionPlugin;
import com.sankuai.xm.imui.common.panel.plugin.ExtraPlugin;
import com.sankuai.xm.imui.common.panel.plugin.FilePlugin;
import com.sankuai.xm.imui.common.panel.plugin.PhotoPlugin;
import com.sankuai.xm.imui.common.panel.plugin.Plugin;
import com.sankuai.xm.imui.common.panel.plugin.VideoPlugin;
import com.sankuai.xm.imui.common.view.titlebar.DefaultTitleBarAdapter;
import com.sankuai.xm.imui.common.view.titlebar.TitleBarAdapter;
import com.sankuai.xm.imui.session.SessionFragment;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.imui.session.view.adapter.ICommonAdapter;
import com.sankuai.xm.imui.session.view.adapter.ICommonClickAdapter;
import com.sankuai.xm.imui.session.view.adapter.IExtraAdapter;
import com.sankuai.xm.imui.session.view.adapter.IMsgViewAdapter;
import com.sankuai.xm.imui.session.view.adapter.impl.CommonAdapter;
import com.sankuai.xm.imui.session.view.adapter.impl.MsgViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChatFragment extends SessionFragment {

    /**
     * Carries the per-session settings handed to applyParams, which copies each field into the
     * fragment.
     */
    public static class Params {
        public String title;
        public String sessionKey;
        public String extraInfo;
        public short sessionType;
        public CommonClickAdapters commonClickAdapters;
        public IExtraAdapters extraAdapters;

    }

    /**
     * Created on first request by I2 and reused after that, so the message and resume hooks do
     * nothing until it exists.
     */
    private BannerAdapter bannerAdapter;
    private IExtraAdapters extraAdapters;
    private String title;
    private String sessionKey;
    private String extraInfo;
    private short sessionType;
    /**
     * Filled from Params.commonClickAdapters and consulted first for every message click.
     */
    private ICommonClickAdapter commonClickAdapter;


    /**
     * Copies the fields and does not keep params itself. Changing the Params object later has no
     * effect on the fragment.
     */
    public void applyParams(Params params) {
        this.title = params.title;
        this.sessionKey = params.sessionKey;
        this.extraInfo = params.extraInfo;
        this.sessionType = params.sessionType;
        this.commonClickAdapter = params.commonClickAdapters;
        this.extraAdapters = params.extraAdapters;
    }

    /**
     * The scene is set only when the adapter is first created, so a sessionType applied after that
     * call is not passed on to the existing banner.
     */
    @Override
    public IBannerAdapter I2() {
        if (bannerAdapter == null) {
            bannerAdapter = new BannerAdapter();
            bannerAdapter.setScene(sessionType);
        }
        return bannerAdapter;
    }

    /**
     * The superclass handles the list first, then the banner sees the same list, but only once I2
     * has created it.
     */
    @Override
    public void J(List<UIMessage> list) {
        super.J(list);
        if (bannerAdapter != null) {
            bannerAdapter.onMessagesLoaded(list);
        }
    }

    /**
     * A new adapter is built on each call, using whatever title applyParams stored.
     */
    @Override
    public TitleBarAdapter b1() {
        DefaultTitleBarAdapter defaultTitleBarAdapter = new DefaultTitleBarAdapter();
        defaultTitleBarAdapter.setTitleText(title);
        return defaultTitleBarAdapter;
    }

    /**
     * Same forwarding as J: the superclass runs first, then the banner gets the messages from this
     * result.
     */
    @Override
    public void f1(int error, String msg, List<UIMessage> messages, int first, boolean hasMore) {
        super.f1(error, msg, messages, first, hasMore);
        if (bannerAdapter != null) {
            bannerAdapter.onMessagesLoaded(messages);
        }
    }

    /**
     * Lets the banner refresh its tips each time the screen comes back to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (bannerAdapter != null) {
            bannerAdapter.refreshTips();
        }
    }

    /**
     * The message extension is built from the session key, the extra info and the banner's user
     * info. The user info is null when no banner has been created yet. The report is made before
     * the message is handed to the superclass, and the superclass result is returned as is.
     */
    @Override
    public boolean t7(UIMessage msg) {
        ImUserInfo imUserInfo = bannerAdapter != null ? bannerAdapter.getUserInfo() : null;
        msg.getMessage().setExtension(Utils.buildPoiJson(sessionKey, extraInfo, imUserInfo));
        LxBean.Builder builder = new LxBean.Builder()
                .setChannelName(Constants.onlineAppId)
                .setPageInfoKey(Constants.imDetailPageName)
                .setBid(Constants.onlineMcCode)
                .addLabs(Utils.buildCommonParams());
        BundlePlatform.getService(LxService.class).report(2, builder.build());
        return super.t7(msg);
    }

    /**
     * Wraps the default message view adapter so that per-type extra adapters and click handling
     * from Params take priority over the built-in ones.
     */
    @Override
    public IMsgViewAdapter B1() {
        return new MsgViewAdapter(){
            @Override
            public IExtraAdapter getExtraAdapter(int msgType) {
                // Falls back to the default adapter when no custom set was given or it has no
                // entry for this message type.
                if (extraAdapters != null) {
                    IExtraAdapter adapter = extraAdapters.getAdapter(msgType);
                    if (adapter != null) {
                        return adapter;
                    }
                }
                return super.getExtraAdapter(msgType);
            }

            @Override
            public ICommonAdapter getCommonAdapter() {
                return new CommonAdapter(){
                    @Override
                    public boolean onClick(View view, UIMessage msg) {
                        // A true result from the custom handler consumes the click. Otherwise the
                        // default CommonAdapter handling runs.
                        if (ChatFragment.this.commonClickAdapter != null
                                && ChatFragment.this.commonClickAdapter.onClick(view, msg)) {
                            return true;
                        }
                        return super.onClick(view, msg);
                    }
                };
            }
        };
    }

    /**
     * Builds the input panel and replaces its extra-plugin list according to the session type. For
     * example, when sessionType equals defaultImChannelId and both permission flags are set, the
     * list is camera, photo, file, recommend goods, send coupon. For any other session type it is
     * camera, photo and, unless the config hides it, video.
     */
    @Override
    public ISendPanelAdapter m6() {
        return new DefaultSendPanelAdapter(){
            @Override
            public View createView(Context context, ViewGroup parent) {
                View view = super.createView(context, parent);
                EmotionPlugin emotionPlugin = view.findViewById(R.id.emotion_plugin);
                // The emotion plugin stays visible only in the default channel. The null check
                // covers layouts that lack this view.
                if (sessionType != Constants.defaultImChannelId && emotionPlugin != null) {
                    emotionPlugin.setVisibility(View.GONE);
                }
                ExtraPlugin extraPlugin = view.findViewById(R.id.extra_plugin);
                List<Plugin> plugins = new ArrayList<>();
                CameraPlugin cameraPlugin = new CameraPlugin(context);
                plugins.add(cameraPlugin);
                PhotoPlugin photoPlugin = new PhotoPlugin(context);
                plugins.add(photoPlugin);
                // File sending is offered only in the default channel.
                if (sessionType == Constants.defaultImChannelId) {
                    FilePlugin filePlugin = new FilePlugin(context);
                    plugins.add(filePlugin);
                }
                if (sessionType != Constants.defaultImChannelId
                        && !IMBizConfig.getInstance().isVideoPluginHidden(false)) {
                    VideoPlugin videoPlugin = new VideoPlugin(context);
                    plugins.add(videoPlugin);
                }
                // The goods and coupon plugins require the default channel, the custom-plugin
                // switch and a permission object from the service. Each plugin is then gated by
                // its own flag, and a null permission adds neither.
                if (sessionType == Constants.defaultImChannelId && ImPluginConfig.getInstance().isCustomImPluginEnabled()) {
                    DaXiangService daXiangService = BundlePlatform.getService(DaXiangService.class);
                    IMPluginPermission permission = daXiangService.getIMPluginPermission();
                    if (permission != null && permission.multiDeviceEnabled) {
                        RecommendGoodsPlugin recommendGoodsPlugin = new RecommendGoodsPlugin(context);
                        plugins.add(recommendGoodsPlugin);
                    }
                    if (permission != null && permission.notificationEnabled) {
                        SendCouponPlugin sendCouponPlugin = new SendCouponPlugin(context);
                        plugins.add(sendCouponPlugin);
                    }
                }
                // Installs the list that was just built. setPlugins gets whatever plugins this
                // method added, not the panel's defaults.
                extraPlugin.setPlugins(plugins);
                return view;
            }
        };
    }

}
