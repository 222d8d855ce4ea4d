/*
 * Shows a weak-GPS prompt bar with a looping frame-animated icon while the whiteboard reports
 * signal strength 4, and hides it otherwise. The constructor inflates the bar into its container,
 * builds the animation and only then wraps the container in the show/hide helper. Messages on
 * "update_gps_signal_strength" drive startAnimation and stopAnimation, which share promptBarShown
 * and one Handler. A shown bar hides itself after 8 seconds through stopRunnable unless a lower
 * strength hides it first.
 */
package com.meituan.sankuai.navisdk_ui.guide.prompt;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meituan.sankuai.navisdk.imageLoader.MNStyleManager;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.guide.notice.NaviNoticeBarAnimatorHelper;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;
import com.meituan.sankuai.navisdk_ui.utils.BitMapConsants;

/**
 * 本类功能:GPS信号弱提示栏Agent <p>
 */
public class NaviDrLocPromptBarAgent extends BaseNaviAgent {

    private final Handler  handler  = new Handler();
    /**
     * Posted by startAnimation and removed by stopAnimation; it runs on the handler's thread,
     * which is the looper of the thread that built this agent.
     */
    private final Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            stopAnimation();
        }
    };
    private final NaviNoticeBarAnimatorHelper animatorHelper;
    /**
     * Last strength received, starting at 0; it lets repeated messages with the same value be
     * ignored.
     */
    private int gpsSignalStrength = 0;
    /**
     * True from startAnimation until stopAnimation; it keeps a second show from queuing another
     * delayed hide.
     */
    private boolean promptBarShown = false;

    private ViewGroup promptBarContainer;
    private ImageView iconView;

    public NaviDrLocPromptBarAgent(AgentManager agentManager, View view) {
        super(agentManager, view);
        // initViews must run first, because the helper is built from promptBarContainer and would
        // otherwise get a null container.
        initViews();
        animatorHelper = new NaviNoticeBarAnimatorHelper(promptBarContainer);

        getWhiteboard().register("update_gps_signal_strength", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object data) {
                // Data that is not an Integer becomes null and is ignored, so the stored strength
                // and the bar stay as they were.
                Integer castData = TypeUtil.castOrNull(data, Integer.class);
                if (castData != null) {
                    // Only a change reacts: 3 to 4 shows the bar, 4 to 4 does nothing, and 4 to 2
                    // hides it.
                    if (gpsSignalStrength != castData) {
                        gpsSignalStrength = castData;
                        // 信号强度为4时显示提示栏
                        if (gpsSignalStrength == 4) {
                            startAnimation();
                        } else {
                            stopAnimation();
                        }
                    }
                }
                // The handler gives no reply to the dispatcher.
                return null;
            }
        });
    }

    @Override
    public void onNaviStart() {

    }

    /**
     * 隐藏提示栏并停止图标动画
     */
    private void stopAnimation() {
        if (animatorHelper == null) {
            return;
        }
        // Hide is requested even if the bar is not shown, so any non-4 strength leaves the bar
        // hidden.
        animatorHelper.hide(null);
        promptBarShown = false;
        // Dropping the pending hide means a later show starts a new 8 second timer instead of
        // being cut short by an old one.
        handler.removeCallbacks(stopRunnable);
        // The icon background is the AnimationDrawable set in initDrLocPromptBarAnimation; the
        // cast yields null for any other background, and then nothing is stopped.
        AnimationDrawable animationDrawable = TypeUtil.castOrNull(iconView.getBackground(), AnimationDrawable.class);
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        Context context = getContext3();
        promptBarContainer = (ViewGroup) getView().findViewById(ResourceProxy.ViewId.mtnv_fl_dr_loc_prompt_bar);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing true attaches the inflated layout to promptBarContainer, and the returned view
        // is searched for the icon.
        View promptBarView = inflater.inflate(ResourceProxy.LayoutId.mtnv_layout_dr_loc_prompt_bar, promptBarContainer, true);
        iconView = (ImageView) promptBarView.findViewById(ResourceProxy.ViewId.mtnv_tv_dr_loc_prompt_bar_icon);
        // The animation needs iconView, so it is built only after the icon is found.
        initDrLocPromptBarAnimation();
    }

    /**
     * 初始化提示栏图标的帧动画
     */
    private void initDrLocPromptBarAnimation() {
        AnimationDrawable animationDrawable = new AnimationDrawable();
        android.graphics.drawable.Drawable icon001 = MNStyleManager.getDrawableByName(BitMapConsants.MTNV_DR_LOC_PROMPT_BAR_ICON_001);
        android.graphics.drawable.Drawable icon002 = MNStyleManager.getDrawableByName(BitMapConsants.MTNV_DR_LOC_PROMPT_BAR_ICON_002);
        android.graphics.drawable.Drawable icon003 = MNStyleManager.getDrawableByName(BitMapConsants.MTNV_DR_LOC_PROMPT_BAR_ICON_003);
        android.graphics.drawable.Drawable icon004 = MNStyleManager.getDrawableByName(BitMapConsants.MTNV_DR_LOC_PROMPT_BAR_ICON_004);
        android.graphics.drawable.Drawable icon005 = MNStyleManager.getDrawableByName(BitMapConsants.MTNV_DR_LOC_PROMPT_BAR_ICON_005);
        android.graphics.drawable.Drawable icon006 = MNStyleManager.getDrawableByName(BitMapConsants.MTNV_DR_LOC_PROMPT_BAR_ICON_006);
        android.graphics.drawable.Drawable icon007 = MNStyleManager.getDrawableByName(BitMapConsants.MTNV_DR_LOC_PROMPT_BAR_ICON_007);
        android.graphics.drawable.Drawable icon008 = MNStyleManager.getDrawableByName(BitMapConsants.MTNV_DR_LOC_PROMPT_BAR_ICON_008);
        android.graphics.drawable.Drawable icon009 = MNStyleManager.getDrawableByName(BitMapConsants.MTNV_DR_LOC_PROMPT_BAR_ICON_009);
        android.graphics.drawable.Drawable icon010 = MNStyleManager.getDrawableByName(BitMapConsants.MTNV_DR_LOC_PROMPT_BAR_ICON_010);
        android.graphics.drawable.Drawable icon011 = MNStyleManager.getDrawableByName(BitMapConsants.MTNV_DR_LOC_PROMPT_BAR_ICON_011);
        android.graphics.drawable.Drawable icon012 = MNStyleManager.getDrawableByName(BitMapConsants.MTNV_DR_LOC_PROMPT_BAR_ICON_012);
        // Twelve frames of 166 ms each make a cycle of about 1992 ms.
        animationDrawable.addFrame(icon001, 166);
        animationDrawable.addFrame(icon002, 166);
        animationDrawable.addFrame(icon003, 166);
        animationDrawable.addFrame(icon004, 166);
        animationDrawable.addFrame(icon005, 166);
        animationDrawable.addFrame(icon006, 166);
        animationDrawable.addFrame(icon007, 166);
        animationDrawable.addFrame(icon008, 166);
        animationDrawable.addFrame(icon009, 166);
        animationDrawable.addFrame(icon010, 166);
        animationDrawable.addFrame(icon011, 166);
        animationDrawable.addFrame(icon012, 166);
        // Not one-shot, so the frames loop until stopAnimation stops them.
        animationDrawable.setOneShot(false);
        iconView.setBackground(animationDrawable);
    }

    /**
     * 显示提示栏并播放图标动画，8秒后自动隐藏
     */
    private void startAnimation() {
        // Returning while shown keeps only one delayed hide queued, so the 8 seconds count from
        // the first show.
        if (promptBarShown) {
            return;
        }
        promptBarShown = true;
        animatorHelper.show();
        // Queued only on a fresh show, so an automatic hide happens 8 seconds later unless
        // stopAnimation runs first.
        handler.postDelayed(stopRunnable, 8 * 1000L);
        AnimationDrawable animationDrawable = TypeUtil.castOrNull(iconView.getBackground(), AnimationDrawable.class);
        if (animationDrawable != null) {
            animationDrawable.start();
        }
    }
}
