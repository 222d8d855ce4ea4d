/*
 * Builds a debug panel inside the navigation bottom container, but only when MtNaviManager reports
 * a debug environment. setupTestViews2 re-inflates the panel layout on every call and then takes
 * one of two paths chosen by the shared customMode flag. In custom mode, the inner LinearLayout
 * becomes the container's direct child, and restoreCustomLayout sizes and colours it. In default
 * mode, the ScrollView is added instead and filled with generated button rows through
 * AndyItemViewHelper. Across both paths, the overlay title debug option is read as a height in dp
 * and the overlay subtitle as a colour string, and the mode and reset buttons rebuild everything
 * by calling setupTestViews2 again.
 */
package com.meituan.sankuai.mtnavisdk.custom;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.android.flexbox.FlexboxLayout;
import com.meituan.sankuai.mtnavisdk.utils.FileOutputUtils;
import com.meituan.sankuai.navisdk.place.DebugResourceProxy;
import com.meituan.sankuai.navisdk.shadow.MtNaviManager;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk_ui.guide.NaviBottomContainerWidget;
import com.meituan.sankuai.navisdk_ui.guide.debug.DebugPanelViewHolder;
import com.meituan.sankuai.navisdk_ui.utils.PhoneUtils;
import com.meituan.sankuai.navisdk_ui.utils.debugger.UIViewDebugOptions;
import com.sankuai.andyutil.viewutil.java.AndyItemViewHelper;

public class NaviCustomBottomWidget extends NaviBottomContainerWidget {

    private static final String LOG_TAG = "NaviCustomBottomWidget";
    private LinearLayout containerLayout;
    private ScrollView scrollView;
    /**
     * Starts true, so the first build uses the custom layout; the mode buttons flip it before
     * rebuilding.
     */
    private boolean customMode = true;
    private Button customHeightButton;
    /**
     * Obtained once from the parent widget; every rebuild clears it and refills it with either
     * containerLayout or scrollView.
     */
    private final LinearLayout bottomContainer2;
    private final LayoutInflater inflater;
    /**
     * Recreated on each default-mode build and bound to the freshly inflated containerLayout, so
     * older helpers point at discarded views.
     */
    private AndyItemViewHelper itemViewHelper;
    private final DebugPanelViewHolder debugPanelViewHolder;


    public NaviCustomBottomWidget(AgentManager agentManager, View parent) {
        super(agentManager, parent);
        inflater = LayoutInflater.from(parent.getContext().getApplicationContext());
        bottomContainer2 = getBottomContainer();
        debugPanelViewHolder = new DebugPanelViewHolder(parent);
        // Runs during construction, so the panel exists as soon as the widget does whenever a
        // debug environment is present.
        setupTestViews2();
    }

    private void setupTestViews2() {
        // Returning here leaves scrollView, containerLayout and customHeightButton null, and
        // restoreCustomLayout depends on them having been set.
        if (!MtNaviManager.getInstance().hasDebugEnv()) {
            LoganProxy.w("Shadow-MtNavi-" + LOG_TAG + " setupTestViews() called " + "hasNoDebugEnv return", 3);
            return;
        }
        // attachToRoot is false, because which view gets added to bottomContainer2 depends on the
        // mode chosen below.
        scrollView = (ScrollView) inflater.inflate(DebugResourceProxy.LayoutId.mtnv_debug_container, bottomContainer2, false);
        containerLayout = scrollView.findViewById(DebugResourceProxy.ViewId.mtnv_ll_debug_container);
        if (customMode) {
            customHeightButton = containerLayout.findViewById(DebugResourceProxy.ViewId.mtnv_btn_custom_height);
            // The LinearLayout must be detached from the ScrollView first, because Android refuses
            // to add a view that already has a parent to another ViewGroup.
            scrollView.removeAllViews();
            bottomContainer2.removeAllViews();
            // Clears any earlier minimum height so the container can follow the explicit height
            // set in restoreCustomLayout.
            bottomContainer2.setMinimumHeight(0);
            //自定义 使用LinearLayout作为父容器
            bottomContainer2.addView(containerLayout);
            //重置布局
            restoreCustomLayout();
            // Pressing it reapplies the current overlay height and colour without re-inflating
            // anything.
            customHeightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    restoreCustomLayout();
                }
            });
            View changeModeButton = containerLayout.findViewById(DebugResourceProxy.ViewId.mtnv_btn_custom_change_mode);
            changeModeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    customMode = !customMode;
                    setupTestViews2();
                }
            });
        } else {
            //使用默认布局
            containerLayout.removeAllViews();
            bottomContainer2.removeAllViews();
            bottomContainer2.addView(scrollView);
            //底部面板高度设置
            int height;
            // A non-empty title is parsed as dp, e.g. "240" gives dp2px(240f), and a non-numeric
            // value makes Float.parseFloat throw NumberFormatException. An empty title falls back
            // to 100 dp.
            if(!TextUtils.isEmpty(UIViewDebugOptions.getInstance().getOverlayTitle())){
                height = PhoneUtils.dp2px(Float.parseFloat(UIViewDebugOptions.getInstance().getOverlayTitle()));
            }else {
                height = PhoneUtils.dp2px(100F);

            }
            scrollView.setMinimumHeight(height);
            containerLayout.setMinimumHeight(height);
            // The layout params exist here because scrollView was just added and containerLayout
            // was inflated inside it; both minimum and explicit heights are set so the two views
            // stay at the same fixed height.
            scrollView.getLayoutParams().height = height;
            containerLayout.getLayoutParams().height = height;

            itemViewHelper = new AndyItemViewHelper(containerLayout, inflater);
            FlexboxLayout layout = itemViewHelper.addBtnContainer("测试底部自定义面板", false, true, true, null);
            if(!TextUtils.isEmpty(UIViewDebugOptions.getInstance().getOverlaySubtitle())){
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse;
                // an empty subtitle uses the fixed default colour instead.
                containerLayout.setBackgroundColor(Color.parseColor(UIViewDebugOptions.getInstance().getOverlaySubtitle()));
            }else {
                containerLayout.setBackgroundColor(Color.parseColor("#5E00FF0D"));
            }
            itemViewHelper.addDefaultButton(layout, "增加高度", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each press appends one more version line directly to bottomContainer2 rather
                    // than to the panel, so the container grows by one line per press until a
                    // rebuild clears it.
                    itemViewHelper.addTextView(bottomContainer2, getVersionInfo(), -1f);
                }
            });

            itemViewHelper.addDefaultButton(layout, "重置", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rebuilds in the current mode, dropping any added lines and re-reading the
                    // debug options.
                    setupTestViews2();
                }
            });

            itemViewHelper.addDefaultButton(layout, "切换模式重置", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    customMode = !customMode;
                    setupTestViews2();
                }
            });
            // The button itself gets a null click listener, and its long press puts navi_close
            // with a null value on the whiteboard. Returning true consumes the long press, so no
            // click follows it.
            itemViewHelper.addDefaultButton(layout, "长按 结束导航", null).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    getWhiteboard().put("navi_close", null);
                    return true;
                }
            });
            FlexboxLayout layout2 = itemViewHelper.addBtnContainer("组件化-显隐测试", false, true, true, null);
            // Toggle buttons are added by DebugPanelViewHolder into the row just created for them.
            debugPanelViewHolder.addPanelToggles(itemViewHelper, layout2);
            FlexboxLayout layout3 = itemViewHelper.addBtnContainer("非组件化-显隐测试", false, true, true, null);
            debugPanelViewHolder.addInfoToggles(itemViewHelper, layout3);
        }
    }

    /**
     * Public, but it requires a debug-environment build to have run, because it uses
     * containerLayout directly. Unlike the default branch, an empty subtitle leaves the current
     * background unchanged, while an empty title still resets the height to 100 dp.
     */
    public void restoreCustomLayout() {// 底部容器里的线性布局指定为当前的高度来显示
        bottomContainer2.removeAllViews();
        bottomContainer2.addView(containerLayout);
        if(!TextUtils.isEmpty(UIViewDebugOptions.getInstance().getOverlaySubtitle())){
            containerLayout.setBackgroundColor(Color.parseColor(UIViewDebugOptions.getInstance().getOverlaySubtitle()));
        }
        if(!TextUtils.isEmpty(UIViewDebugOptions.getInstance().getOverlayTitle())){
            //底部容器的高度设置
            containerLayout.getLayoutParams().height = PhoneUtils
                    .dp2px(Float.parseFloat(UIViewDebugOptions.getInstance().getOverlayTitle()));
        }else {
            //底部容器的高度设置
            containerLayout.getLayoutParams().height = PhoneUtils.dp2px(100F);
        }

    }

    /**
     * Produces the fixed text appended by the height button.
     */
    private String getVersionInfo() {
        String appVersion = "5.7.200.1.4";
        String releaseTime = "2025-10-24 10:41";
        String gitHash = "98f570b";

        return "版本：" + appVersion + " 构建：" + releaseTime + " git：" + gitHash;
    }

    /**
     * Reports the bottom container as always shown.
     */
    @Override public boolean alwaysShow() {
        return true;
    }

    @Override
    public void onClickWithUIState(int state) {
        FileOutputUtils.writeLog("UI组件化Test  " + LOG_TAG + " onClickWithUIState() called with: state = [" + state + "]");
    }
}
