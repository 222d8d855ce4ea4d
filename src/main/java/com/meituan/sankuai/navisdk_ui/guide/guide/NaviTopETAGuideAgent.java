/*
 * Shows the remaining distance, remaining time (hours and minutes) and remaining traffic-light
 * count at the top of the navigation panel. Whether it is shown depends on a per-mode force state,
 * the overlay options, whether navigation info has arrived yet and whether the state machine is in
 * overview. The "msg_key_loading" message reloads the force states, and the first global layout
 * and the first navigation info update reapply visibility. Each time the guide is shown, its texts
 * are refreshed from the last stored NaviInfo. Other agents can read the enabled flag through
 * "get_eta_info_guide_visibility".
 */
package com.meituan.sankuai.navisdk_ui.guide.guide;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meituan.sankuai.navisdk.base.BaseConfig;
import com.meituan.sankuai.navisdk.imageLoader.NaviImageLoader;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.tbt.model.NaviInfo;
import com.meituan.sankuai.navisdk_ui.guide.enginetype.EngineTypeHelper;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOverlayOptions;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;
import com.meituan.sankuai.navisdk_ui.utils.PhoneUtils;
import com.meituan.sankuai.navisdk_ui.utils.UIAbbr;
import com.meituan.sankuai.navisdk_ui.utils.UIConvertUtils;

/**
 * 导航界面顶部ETA提示（剩余距离、剩余时间、剩余红绿灯数量）
 */
public class NaviTopETAGuideAgent extends BaseNaviAgent {

    /**
     * Force-state codes compared in isGuideEnabled: FORCE_AUTO defers to the overlay options,
     * FORCE_SHOW forces the guide on, and any other value, FORCE_HIDE included, turns it off.
     */
    private static final int FORCE_AUTO = 0;
    private static final int FORCE_SHOW = 1;
    private static final int FORCE_HIDE = 2;
    /**
     * Stays false until the first onNaviInfoUpdate, and until then updateVisibility returns
     * without doing anything, so the layout and loading triggers that fire earlier have no effect.
     */
    private boolean initialized;
    private int drivingForceState = FORCE_AUTO;
    private int ridingForceState = FORCE_AUTO;
    /**
     * These field initializers run after super(parent, view) returns and before the rest of the
     * constructor body.
     */
    private final RelativeLayout infoPanelTop = (RelativeLayout) findView(ResourceProxy.ViewId.mtnv_rl_info_panel_top);
    private final LinearLayout etaGuideLayout = (LinearLayout) findView(ResourceProxy.ViewId.mtnv_cl_info_eta_guide);
    private final ViewGroup timeTagView = etaGuideLayout.findViewById(ResourceProxy.ViewId.mtnv_ll_tag_time_to_end);
    private final ViewGroup distanceTagView = etaGuideLayout.findViewById(ResourceProxy.ViewId.mtnv_ll_tag_distance_to_end);
    private final TextView distanceValueText = etaGuideLayout.findViewById(ResourceProxy.ViewId.mtnv_tv_distance_to_end);
    private final TextView distanceUnitText = etaGuideLayout.findViewById(ResourceProxy.ViewId.mtnv_tv_distance_to_end_unit);
    private final TextView hourValueText = etaGuideLayout.findViewById(ResourceProxy.ViewId.mtnv_tv_hour_to_end);
    private final TextView hourUnitText = etaGuideLayout.findViewById(ResourceProxy.ViewId.mtnv_tv_hour_to_end_unit);
    private final TextView minutesValueText = etaGuideLayout.findViewById(ResourceProxy.ViewId.mtnv_tv_minutes_to_end);
    private final TextView minutesUnitText = etaGuideLayout.findViewById(ResourceProxy.ViewId.mtnv_tv_minutes_to_end_unit);
    private final TextView trafficLightValueText = etaGuideLayout.findViewById(ResourceProxy.ViewId.mtnv_tv_remaining_traffic_light_to_end);
    /**
     * The latest info from onNaviInfoUpdate, kept so that updateVisibility can refresh the texts
     * whenever the guide is shown; it is null before the first update.
     */
    private NaviInfo naviInfo;

    public NaviTopETAGuideAgent(AgentManager parent, View view) {
        super(parent, view);
        final ImageView trafficLightIcon = etaGuideLayout.findViewById(ResourceProxy.ViewId.mtnv_tv_remaining_traffic_light_icon);
        trafficLightIcon.setImageBitmap(NaviImageLoader.getBitmap("mtnv_instruction_top_eta_guide_traffic_light_icon"));
        // Reloads both force states when loading is signalled, then reapplies visibility with the
        // new values.
        getWhiteboard().register("msg_key_loading", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object data) {
                drivingForceState = BaseConfig.getInstance().isOfflineMode()
                        ? BaseConfig.getInstance().getMode() : UIAbbr.getBusinessConfig().mt_navi_driving_top_eta_guide_force_state;
                ridingForceState = BaseConfig.getInstance().isOfflineMode()
                        ? BaseConfig.getInstance().getLevel() : UIAbbr.getBusinessConfig().mt_navi_riding_walking_top_eta_guide_force_state;
                updateVisibility(shouldShowGuide());
                return null;
            }
        });
        // Lets other agents ask whether the guide is enabled; NaviTopExtraGuideAgent uses the
        // answer to keep the top panel tall enough to hold the guide.
        getWhiteboard().register("get_eta_info_guide_visibility", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object data) {
                return isGuideEnabled();
            }
        });
        infoPanelTop.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateVisibility(shouldShowGuide());
                // Removing the listener inside the callback makes this run after the first layout
                // only.
                infoPanelTop.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * The guide is shown only when it is enabled, navigation info has arrived and the map is not
     * in overview.
     */
    private boolean shouldShowGuide() {
        if (!isGuideEnabled()) {
            return false;
        }
        if (!initialized) {
            return false;
        }
        if (getStateMachineAdapter().isOverview()) {
            return false;
        }
        return true;
    }

    private void updateTexts(NaviInfo naviInfo) {
        // With no info yet, the existing texts are left unchanged.
        if (naviInfo == null) {
            return;
        }

        String distanceValue = UIConvertUtils.formatDistance(1, naviInfo.distance2End, 1);
        String distanceUnit = UIConvertUtils.getDistanceUnit(naviInfo.distance2End);
        distanceValueText.setText(distanceValue);
        distanceUnitText.setText(distanceUnit);

        String hourValue = UIConvertUtils.formatHours(naviInfo.time2End);
        String minuteValue = UIConvertUtils.formatMinutesRemainder(naviInfo.time2End);

        hourValueText.setText(hourValue);

        // When formatHours gives an empty string, the hour unit is hidden and the minute unit
        // reads "分钟"; otherwise the hour unit is visible and the minute unit reads "分". Visibility
        // and text are written only when they differ from the current values.
        final boolean hasHour = hourValue.equals("");
        final int hourUnitVisibility = hasHour ? View.GONE : View.VISIBLE;
        if (hourUnitVisibility != hourUnitText.getVisibility()) {
            hourUnitText.setVisibility(hourUnitVisibility);
        }
        final int minuteUnitVisibility = minuteValue.equals("") ? View.GONE : View.VISIBLE;
        if (minuteUnitVisibility != minutesUnitText.getVisibility()) {
            minutesUnitText.setVisibility(minuteUnitVisibility);
        }
        final String minuteUnitText = hasHour ? "分钟" : "分";
        if (!minutesUnitText.getText().equals(minuteUnitText)) {
            minutesUnitText.setText(minuteUnitText);
        }
        minutesValueText.setText(minuteValue);
        String trafficLightDisplay = Integer.toString(naviInfo.remainTrafficLight);
        trafficLightValueText.setText(trafficLightDisplay);
    }

    private void updateVisibility(boolean shouldShowGuide) {
        if (!initialized) {
            return;
        }
        final boolean hideDistanceTag = BaseConfig.getInstance().isOfflineMode()
                ? BaseConfig.getInstance().isHeadless()
                : !UIAbbr.getBusinessConfig().mt_navi_top_eta_guide_distance_tag_enable;
        final boolean hideTimeTag = BaseConfig.getInstance().isOfflineMode()
                ? BaseConfig.getInstance().isVoiceEnabled()
                : !UIAbbr.getBusinessConfig().mt_navi_top_eta_guide_time_tag_enable;
        // Both tags are reset to visible before the hide rules below run, so a tag hidden on an
        // earlier pass comes back when its flag clears. The negative top margin equals the
        // fold-height dimension. When the guide is not shown, the tags keep whatever state they
        // had and only the outer layout is hidden.
        if (shouldShowGuide) {
            etaGuideLayout.setVisibility(View.VISIBLE);
            distanceTagView.setVisibility(View.VISIBLE);
            timeTagView.setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) etaGuideLayout.getLayoutParams();
            marginLayoutParams.topMargin = (int) (-PhoneUtils.getDimension(ResourceProxy.Dimens.mtnv_instruction_top_eta_info_fold_height));
            etaGuideLayout.setLayoutParams(marginLayoutParams);
            updateTexts(naviInfo);
        }
        // If both tags are hidden, the whole layout goes away rather than showing an empty
        // container. Otherwise at most one tag is hidden, and the distance tag is checked first.
        if (!shouldShowGuide || (hideDistanceTag && hideTimeTag)) {
            etaGuideLayout.setVisibility(View.GONE);
        } else if (hideDistanceTag) {
            distanceTagView.setVisibility(View.GONE);
        } else if (hideTimeTag) {
            timeTagView.setVisibility(View.GONE);
        }
    }

    private boolean isGuideEnabled() {
        // Riding or walking mode reads ridingForceState; every other mode reads
        // drawingForceState's counterpart, drivingForceState. In auto mode, missing overlay
        // options count as disabled.
        final int forceState = EngineTypeHelper.isRidingWalkingMode(this) ? ridingForceState : drivingForceState;
        if (forceState == FORCE_AUTO) {
            final NaviViewOverlayOptions options = getViewOptions().getNaviViewOverlayOptions();
            if (options == null) {
                return false;
            } else {
                return options.isShowTopETAGuideView();
            }
        } else {
            return forceState == FORCE_SHOW ? true : false;
        }
    }

    @Override
    public void onNaviStart() {
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
        super.onNaviInfoUpdate(naviInfo);
        this.naviInfo = naviInfo;
        // The first update marks the agent initialized and applies the visibility, which may hide
        // the guide. On every update where the guide should show, texts and layout are refreshed,
        // so on the first visible update updateVisibility runs twice. While the guide is hidden,
        // the texts are not refreshed until it is shown again.
        if (!initialized) {
            initialized = true;
            updateVisibility(shouldShowGuide());
        }
        if (shouldShowGuide()) {
            updateVisibility(true);
        }
    }
}
