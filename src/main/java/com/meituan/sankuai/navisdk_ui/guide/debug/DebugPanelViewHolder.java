/*
 * Finds the navigation screen's panels and buttons by id once, then fills debug flexbox layouts
 * with one toggle per view so each can be shown or hidden at run time. addPanelToggles covers the
 * info panel, broadcast and route-action controls and the bottom setting panel; addInfoToggles
 * covers the speed, traffic bar, lane, road name, report, notice bar and location prompt views.
 * Each toggle starts checked when its view is visible and switches the view between VISIBLE and
 * GONE.
 */
package com.meituan.sankuai.navisdk_ui.guide.debug;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.google.android.flexbox.FlexboxLayout;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.sankuai.andyutil.viewutil.java.AndyItemViewHelper;

/**
 * 添加自定义的ViewToggle
 */
public class DebugPanelViewHolder {
    private static final String TAG = "DebugPanelViewHolder";
    private final View rootView;
    private final View speedView;
    private final View trafficProgressBar;
    private final View guideLaneRoot;
    private final View refresh;
    private final View overview;
    private final View reportError;
    private final View report;
    private final View trafficView;
    private final View broadcastModel;
    private final View broadcastModel2;
    private final View elevatedRoad;
    private final View parallelRoad;
    private final View wholeRouteContinue;
    private final View rideDirection;
    private final View currentRoad;
    private final View noticeBarContainer;
    private final ViewGroup infoPanel;
    private final View settingPanel;
    private final View drLocPromptBar;


    /**
     * Every lookup runs against the given root, and addToggle reads each view's visibility, so
     * root must already contain all of these ids before any toggle method is called.
     */
    public DebugPanelViewHolder(View root) {
        rootView = root;

        infoPanel = root.findViewById(ResourceProxy.ViewId.mtnv_rl_info_panel);

        speedView = root.findViewById(ResourceProxy.ViewId.mtnv_ll_speed_view);
        trafficProgressBar = root.findViewById(ResourceProxy.ViewId.mtnv_fl_traffic_progress_bar);
        guideLaneRoot = root.findViewById(ResourceProxy.ViewId.mtnv_ll_guide_lane_root);
        reportError = root.findViewById(ResourceProxy.ViewId.mtnv_ll_report_error);
        trafficView = root.findViewById(ResourceProxy.ViewId.mtnv_ll_traffic_view);
        broadcastModel = root.findViewById(ResourceProxy.ViewId.mtnv_ll_broad_cast_model);
        broadcastModel2 = root.findViewById(ResourceProxy.ViewId.mtnv_ll_broad_cast_model2);

        currentRoad = root.findViewById(ResourceProxy.ViewId.mtnv_tv_current_road);
        wholeRouteContinue = root.findViewById(ResourceProxy.ViewId.mtnv_btn_wholeroute_continue_navi);
        refresh = root.findViewById(ResourceProxy.ViewId.mtnv_ll_refresh);
        overview = root.findViewById(ResourceProxy.ViewId.mtnv_ll_overview);
        report = root.findViewById(ResourceProxy.ViewId.mtnv_ll_report);
        parallelRoad = root.findViewById(ResourceProxy.ViewId.mtnv_ll_parallel_road);
        elevatedRoad = root.findViewById(ResourceProxy.ViewId.mtnv_ll_elevated_road);
        rideDirection = root.findViewById(ResourceProxy.ViewId.mtnv_ll_ride_direction);

        noticeBarContainer = root.findViewById(ResourceProxy.ViewId.mtnv_fl_container_notice_bar);

        settingPanel = root.findViewById(ResourceProxy.ViewId.mtnv_rl_setting_panel_layout);
        drLocPromptBar = root.findViewById(ResourceProxy.ViewId.mtnv_fl_dr_loc_prompt_bar);

    }

    /**
     * Adds eleven toggles for the panel and action views; the labels are display text passed
     * through unchanged.
     */
    public void addPanelToggles(AndyItemViewHelper viewHelper, FlexboxLayout flexboxLayout) {

        addToggle(viewHelper, flexboxLayout, "面板、大图", infoPanel);

        addToggle(viewHelper, flexboxLayout, "路况", trafficView);
        addToggle(viewHelper, flexboxLayout, "播报", broadcastModel);
        addToggle(viewHelper, flexboxLayout, "播报-右下角", broadcastModel2);

        addToggle(viewHelper, flexboxLayout, "继续导航", wholeRouteContinue);

        addToggle(viewHelper, flexboxLayout, "刷新", refresh);
        addToggle(viewHelper, flexboxLayout, "全览", overview);
        addToggle(viewHelper, flexboxLayout, "切到主路", parallelRoad);
        addToggle(viewHelper, flexboxLayout, "切到桥下", elevatedRoad);
        addToggle(viewHelper, flexboxLayout, "车头向上", rideDirection);

        addToggle(viewHelper, flexboxLayout, "底部面板", settingPanel);
    }

    /**
     * Adds eight toggles for the guidance and info views; it shares addToggle with
     * addPanelToggles, so both groups behave alike.
     */
    public void addInfoToggles(AndyItemViewHelper viewHelper, FlexboxLayout flexboxLayout) {

        addToggle(viewHelper, flexboxLayout, "车速表", speedView);
        addToggle(viewHelper, flexboxLayout, "光柱图", trafficProgressBar);
        addToggle(viewHelper, flexboxLayout, "车道线", guideLaneRoot);
        addToggle(viewHelper, flexboxLayout, "报错", reportError);

        addToggle(viewHelper, flexboxLayout, "当前路名", currentRoad);

        addToggle(viewHelper, flexboxLayout, "上报问题", report);

        addToggle(viewHelper, flexboxLayout, "noticeBar", noticeBarContainer);

        addToggle(viewHelper, flexboxLayout, "智能定位", drLocPromptBar);
    }


    /**
     * The checked state is read once when the toggle is built: an INVISIBLE or GONE view starts
     * unchecked, and later visibility changes made elsewhere are not reflected in the button.
     */
    private void addToggle(AndyItemViewHelper viewHelper, FlexboxLayout flexboxLayout, final String desc, final View view) {
        viewHelper.addDefaultToggleButton(flexboxLayout, desc, view.getVisibility() == View.VISIBLE, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // GONE rather than INVISIBLE, so the hidden view releases its space in the layout;
                // checking again always restores VISIBLE, even for a view that started INVISIBLE.
                view.setVisibility(isChecked ? View.VISIBLE : View.GONE);

            }
        });
    }

}
