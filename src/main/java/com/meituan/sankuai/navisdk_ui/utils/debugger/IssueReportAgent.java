/*
 * Shows an issue-report button during playback and relabels it with the current time of day. The
 * constructor looks up the report layout, its text view and the root layout, and sets the button's
 * visibility from the playback flag. Each navigation info or location update re-checks the flag
 * and refreshes the label. A click, ignored while loading, passes the map and root layout to
 * GatherPlayback to report an issue and shows a toast in the host view.
 */
package com.meituan.sankuai.navisdk_ui.utils.debugger;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.sankuai.navisdk.api.inside.model.NaviLocation;
import com.meituan.sankuai.navisdk.base.ToastUtil;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.playback.GatherPlayback;
import com.meituan.sankuai.navisdk.playback.PlaybackConstants;
import com.meituan.sankuai.navisdk.playback.utils.TimeUtil;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.tbt.model.NaviInfo;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;

public class IssueReportAgent extends BaseNaviAgent {

    private final LinearLayout reportLayout;
    private final TextView reportText;
    private final ViewGroup rootLayout;

    public IssueReportAgent(AgentManager agentManager, View hostView) {
        super(agentManager, hostView);
        reportLayout = (LinearLayout) findView(ResourceProxy.ViewId.mtnv_ll_report);
        reportText = (TextView) reportLayout.findViewById(ResourceProxy.ViewId.mtnv_tv_report_text);
        rootLayout = (ViewGroup) findView(ResourceProxy.ViewId.mtnv_rl_root_layout);
        // Visibility is set here for the time before the first update arrives.
        reportLayout.setVisibility(PlaybackConstants.isPlaybackFlag() ? View.VISIBLE : View.GONE);
        reportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks during loading do nothing and show no toast.
                if (isLoading()) {
                    return;
                }
                GatherPlayback.getInstance(getContext3()).onReportIssue(getMtMap2(), rootLayout);
                ToastUtil.showInView(hostView, "上报问题！");
            }
        });
    }

    private void updateReportView() {
        // Rechecked on every update, so turning the playback flag off hides the button at the next
        // callback.
        if (!PlaybackConstants.isPlaybackFlag()) {
            reportLayout.setVisibility(View.GONE);
            return;
        }
        reportLayout.setVisibility(View.VISIBLE);
        String reportDesc = "上报问题\n";
        // Time is taken at each update, so the label moves forward with the navigation and
        // location callbacks.
        String timeStr = TimeUtil.formatTimeOfDay(System.currentTimeMillis());
        reportDesc += timeStr;
        reportText.setText(reportDesc);
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
        super.onNaviInfoUpdate(naviInfo);
        updateReportView();
    }

    @Override
    public void onLocationUpdate(NaviLocation location) {
        super.onLocationUpdate(location);
        updateReportView();
    }

    @Override
    public void onNaviStop() {

    }

    @Override
    public void onReroute() {

    }

    @Override
    public void onNaviStart() {

    }

    @Override
    public void onDestroy() {

    }
}
