/*
 * Drives the guidance card at the top of the navigation screen. It inflates one of five card
 * layouts into the top panel, binds that card's child views, and fills them from each turn-by-turn
 * update. onNaviInfoUpdate picks the layout from the update's segment type through
 * applySegmentType and switchLayout, then sends the data to updateNormalGuide for kind 0 or to
 * updateTopInfo for kinds 1 to 3; kind 4 is filled by onNaviStart. The segmentType field holds the
 * current layout kind. Whiteboard handlers registered in the constructor let other agents hide the
 * card during a cross view, push GPS signal strength and ask for the top height, while the loading
 * callbacks switch the icon area between spinner, error and direction states.
 */
package com.meituan.sankuai.navisdk_ui.guide.guide;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.imageLoader.MNStyleManager;
import com.meituan.sankuai.navisdk.imageLoader.NaviImageLoader;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.NaviOceanStatistic;
import com.meituan.sankuai.navisdk.infrastructure.report.NaviRaptor;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.state.adapter.StateMachineAdapter;
import com.meituan.sankuai.navisdk.state.data.NaviStatusSnapshot;
import com.meituan.sankuai.navisdk.tbt.model.DirectionInfo;
import com.meituan.sankuai.navisdk.tbt.model.NaviInfo;
import com.meituan.sankuai.navisdk.tbt.model.constant.DirectionType;
import com.meituan.sankuai.navisdk.utils.ConvertUtils;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.guide.click.DebounceClickListener;
import com.meituan.sankuai.navisdk_ui.guide.enginetype.EngineTypeHelper;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;
import com.meituan.sankuai.navisdk_ui.utils.AnimationUtils;
import com.meituan.sankuai.navisdk_ui.utils.PhoneUtils;
import com.meituan.sankuai.navisdk_ui.utils.UIConvertUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 导航顶部引导栏
 */
public class NaviTopGuideAgent extends BaseNaviAgent {


    /**
     * Taken from the panel view; updateGpsSignal uses it to resolve colors and strings.
     */
    private final Context context;

    /**
     * Its height is what get_top_height reports while isNavigating2 is true.
     */
    private final ViewGroup infoPanel;

    /**
     * Kept INVISIBLE from construction until playSceneTransition fades it in, when the view
     * options ask for a transition; get_top_height reports its height outside navigation.
     */
    private final View infoPanelTop;

    /**
     * Holds the single current card; switchLayout removes the old infoView before inflateTopView
     * adds the new one.
     */
    private final ViewGroup topPanel;

    /**
     * These view references are rebound by bindCommonViews every time a card is inflated, so they
     * point into the current infoView.
     */
    private ImageView directionIcon;
    private TextView stepDistance;

    private TextView stepDistanceUnit;
    private TextView nextRoad;
    private TextView stepAction;


    private ImageView loadingIcon;
    private ImageView errorIcon;
    private TextView loadingText;

    private ImageView signalIcon;
    private TextView signalText;
    /**
     * Assigned only by bindLayout1 to bindLayout3 (layout kinds 1 to 4); bindLayout0 does not
     * touch them.
     */
    private TextView mainAction;
    private TextView stepDistanceUnitSuffix;

    private LinearLayout routeNameInfo;

    /**
     * Assigned only by bindLayout0, and read only by updateExitText while segmentType is 0.
     */
    private TextView exitTip;
    /**
     * Layout kinds equal segment type values, so applySegmentType maps segment n to kind n; as
     * final fields with constant initializers they can serve as switch case labels.
     */
    private final int layoutKind0 = 0;
    private final int layoutKind1 = 1;
    private final int layoutKind2 = 2;
    private final int layoutKind3 = 3;
    private final int layoutKind4 = 4;
    //置为无效值，用于保证首次会进行switchLayout
    private int segmentType = -1;
    /**
     * Last signal strength received. switchLayout and onVisibilityChanged replay it because a
     * newly inflated or restyled card starts without the signal state.
     */
    private int gpsSignal = 0;
    /**
     * Set by the first non-null update and never cleared; onLoadingMessageChanged uses it to
     * choose the direction state over the failure state.
     */
    private boolean hasNaviInfo;
    /**
     * The card currently attached to topPanel; inflateTopView does nothing while it is non-null.
     */
    private View infoView = null;


    public NaviTopGuideAgent(AgentManager agentManager, View infoPanelTop) {
        super(agentManager, infoPanelTop);
        context = infoPanelTop.getContext();
        infoPanel = (ViewGroup) findView(ResourceProxy.ViewId.mtnv_rl_info_panel);
        this.infoPanelTop = findView(ResourceProxy.ViewId.mtnv_rl_info_panel_top);
        topPanel = (ViewGroup) findView(ResourceProxy.ViewId.mtnv_top_panel);

        //需要播放过渡动画时，默认先不显示
        if (getViewOptions().isNeedPlaySceneTransitionAnimation()) {
            this.infoPanelTop.setVisibility(View.INVISIBLE);
        }
        // Because segmentType starts at -1, this first switchLayout call inflates a card: kind 1
        // for riding or walking, kind 0 otherwise.
        if (EngineTypeHelper.isRidingWalkingMode(this)) {
            switchLayout(layoutKind1);
        } else {
            switchLayout(layoutKind0);
        }
        topClickListener = new DebounceClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Clicks on a hidden card, such as one hidden during a cross view, are ignored. A
                // cloud business flag then gates the manual playback call and the statistic event.
                if (infoView.getVisibility() != View.VISIBLE) {
                    return;
                }
                boolean allowPlayTop = Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_top_guide_click_broadcast;
                if (!allowPlayTop) {
                    return;
                }
                Navigator.getInstance().playNaviManual();
                NaviOceanStatistic.sendOcean("b_ditu_h1m45y8z_mc");
            }
        };
        infoView.setOnClickListener(topClickListener);

        opAndOvListener = new StateMachineAdapter.OnOpAndOvChangeListener() {
            @Override
            public void onOpAndOvChanged(NaviStatusSnapshot naviStatusSnapshot) {
                // Acts only while a cross view is showing. The answer is the first element of the
                // whiteboard reply, converted to a boolean.
                boolean hasShowCross = TypeUtil.toBoolean(ListUtils.getFirstElement(getWhiteboard().dispatch("get_showing_cross", null)));
                if (!hasShowCross) {
                    return;
                }
                boolean guiding = naviStatusSnapshot.getGuiding();
                boolean paused = naviStatusSnapshot.getPaused();
                // During a cross view the card stays visible while guiding or paused and is hidden
                // otherwise.
                if (infoView != null) infoView.setVisibility(guiding || paused ? View.VISIBLE : View.INVISIBLE);
            }
        };
        getStateMachineAdapter().addOpAndOvListener(opAndOvListener);

        getWhiteboard().register("show_cross", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object data) {
                if (data == null) { // 退出路口放大图
                    if (infoView != null) {
                        infoView.setVisibility(View.VISIBLE);
                    }
                    return null;
                }

                // On entering a cross view the card is hidden only when the state machine is
                // neither operating nor in overview; in those modes it stays visible.
                boolean operating = getStateMachineAdapter().isOperating();
                boolean overview = getStateMachineAdapter().isOverview();
                if (!operating && !overview) { // 进入路口放大图
                    if (infoView != null) {
                        infoView.setVisibility(View.INVISIBLE);
                    }
                }
                return null;
            }
        });

        getWhiteboard().register("update_gps_signal_strength", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object data) {
                // Payloads that are not Integer are ignored.
                if (data instanceof Integer) {
                    updateGpsSignal((int) data);
                }
                return null;
            }
        });

        getWhiteboard().register("get_top_height", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object data) {
                // Pixel height from getHeight, which is 0 until the panel has been laid out.
                if (isNavigating2()) {
                    return infoPanel.getHeight();
                } else {
                    return NaviTopGuideAgent.this.infoPanelTop.getHeight();
                }
            }
        });

    }

    /**
     * Kept as a field so onDestroy removes the same instance that the constructor added.
     */
    private final StateMachineAdapter.OnOpAndOvChangeListener opAndOvListener;

    /**
     * Kept so that every card inflated by a later switchLayout receives the same click handler.
     */
    private View.OnClickListener topClickListener;

    /**
     * Layout kind 1 adds the main action and the route name row, but has no distance unit suffix.
     */
    private void bindLayout1(View view) {
        bindCommonViews(view);
        mainAction = view.findViewById(ResourceProxy.ViewId.mtnv_tv_main_action);
        routeNameInfo = view.findViewById(ResourceProxy.ViewId.mtnv_ll_route_name_info);
    }

    /**
     * Layout kind 2 binds all three extras: main action, unit suffix and route name row.
     */
    private void bindLayout2(View view) {
        bindCommonViews(view);
        mainAction = view.findViewById(ResourceProxy.ViewId.mtnv_tv_main_action);
        stepDistanceUnitSuffix = view.findViewById(ResourceProxy.ViewId.mtnv_tv_step_distance_unit_suffix);
        routeNameInfo = view.findViewById(ResourceProxy.ViewId.mtnv_ll_route_name_info);
    }

    /**
     * Shared by layout kinds 3 and 4; it binds no route name row.
     */
    private void bindLayout3(View view) {
        bindCommonViews(view);
        mainAction = view.findViewById(ResourceProxy.ViewId.mtnv_tv_main_action);
        stepDistanceUnitSuffix = view.findViewById(ResourceProxy.ViewId.mtnv_tv_step_distance_unit_suffix);
    }

    /**
     * True only when the direction sign applies at the current distance (see
     * isDirectionApplicable) and its type is ENTRANCE or EXIT.
     */
    private boolean isExitOrEntranceAhead(@NonNull NaviInfo naviInfo, DirectionInfo directionInfo) {
        boolean isDirectionApplicable = isDirectionApplicable(naviInfo, directionInfo);
        if (!isDirectionApplicable) {
            return false;
        }
        if (directionInfo == null) {
            return false;
        }

        DirectionType directionType = ConvertUtils.toDirectionType(directionInfo.directionType);

        return directionType == DirectionType.ENTRANCE || directionType == DirectionType.EXIT;
    }

    /**
     * A sign distance of -1 means it has no trigger distance. The sign applies once the distance
     * to the turn is at or below its distance. Example: sign distance 500 with distance2Turn 800
     * gives false; 300 gives true. An UNKNOWN type also gives false.
     */
    private boolean isDirectionApplicable(@NonNull NaviInfo naviInfo, DirectionInfo directionInfo) {
        if (directionInfo == null) {
            return false;
        }
        DirectionType directionType = ConvertUtils.toDirectionType(directionInfo.directionType);
        int distance = directionInfo.distance;
        return distance != -1
                && naviInfo.distance2Turn <= distance
                && directionType != DirectionType.UNKNOWN;
    }

    /**
     * Does nothing while a card exists, so switchLayout must null infoView first. Inflating with a
     * null parent drops the root's XML layout params.
     */
    private void inflateTopView(Context context, int layoutKind) {

        if (infoView != null) return;

        LayoutInflater viewInflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (layoutKind) {
            case layoutKind0:
                infoView = viewInflate.inflate(ResourceProxy.LayoutId.mtnv_instruction_top_info, null);
                bindLayout0(infoView);
                break;
            case layoutKind1:
                infoView = viewInflate.inflate(ResourceProxy.LayoutId.mtnv_instruction_top_info1, null);
                bindLayout1(infoView);
                break;
            case layoutKind2:
                infoView = viewInflate.inflate(ResourceProxy.LayoutId.mtnv_instruction_top_info2, null);
                bindLayout2(infoView);
                break;
            case layoutKind3:
                infoView = viewInflate.inflate(ResourceProxy.LayoutId.mtnv_instruction_top_info3, null);
                bindLayout3(infoView);
                break;
            case layoutKind4:
                infoView = viewInflate.inflate(ResourceProxy.LayoutId.mtnv_instruction_top_info4, null);
                bindLayout3(infoView);
                break;
        }
        // addView gives the card topPanel's default layout params; the cast below needs these to
        // be MarginLayoutParams.
        topPanel.addView(infoView);
        if (topClickListener != null) {
            infoView.setOnClickListener(topClickListener);
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) infoView.getLayoutParams();
        //left top right bottom
        params.setMargins(PhoneUtils.dp2px(8.0F), PhoneUtils.dp2px(8.0F), PhoneUtils.dp2px(8.0F), 0);
        infoView.setLayoutParams(params);
        // Fixed 96dp height, set on the params object that is already attached, so it applies at
        // the next layout pass.
        infoView.getLayoutParams().height = PhoneUtils.dp2px(96.0F);
    }

    /**
     * Stops the spinner and shows the error icon with the request-failed text instead of the
     * direction icon.
     */
    private void showLoadFailed() {
        if (loadingIcon != null) {
            loadingIcon.clearAnimation();
            loadingIcon.setVisibility(View.INVISIBLE);
        }
        if (directionIcon != null) {
            directionIcon.setVisibility(View.INVISIBLE);
        }
        if (errorIcon != null) {
            errorIcon.setVisibility(View.VISIBLE);
        }
        if (loadingText != null) {
            loadingText.setVisibility(View.VISIBLE);
            loadingText.setText("路线信息请求失败");
        }
    }

    /**
     * Reverse of the loading states: only the direction icon stays visible, and the spinner
     * animation is cleared.
     */
    private void showDirectionState() {
        //停止加载的Icon
        if (loadingIcon != null) {
            loadingIcon.clearAnimation();
            loadingIcon.setVisibility(View.INVISIBLE);
        }
        if (directionIcon != null) {
            directionIcon.setVisibility(View.VISIBLE);
        }
        if (loadingText != null) {
            loadingText.setVisibility(View.INVISIBLE);
        }
        if (errorIcon != null) {
            errorIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the spinning loading icon (rotation 0 to 359 degrees) and the requesting text, and
     * hides the direction and error icons.
     */
    private void showRequestingRoute() {
        if (loadingIcon != null) {
            loadingIcon.setVisibility(View.VISIBLE);
            AnimationUtils.startRotateAnimation(loadingIcon, 0.0F, 359.0F);
        }
        if (directionIcon != null) {
            directionIcon.setVisibility(View.INVISIBLE);
        }
        if (errorIcon != null) {
            errorIcon.setVisibility(View.INVISIBLE);
        }
        if (loadingText != null) {
            loadingText.setVisibility(View.VISIBLE);
            loadingText.setText("正在请求路线信息");
        }
    }

    /**
     * Fades in when appear is true (after navigation stops) and fades out when it is false (on
     * reroute). It returns early when the view options need no transition.
     */
    private void playSceneTransition(boolean appear) {
        if (!getViewOptions().isNeedPlaySceneTransitionAnimation()) {
            return;
        }
        AnimationSet animation = appear ? AnimationUtils.createFadeIn() : AnimationUtils.createFadeOut();

        if (infoPanelTop != null) {
            // Posted so the animation starts after the current layout pass. The panel is made
            // VISIBLE first so that the fade-out can also be seen.
            infoPanelTop.post(new Runnable() {
                @Override
                public void run() {
                    if (infoPanelTop == null) return;
                    infoPanelTop.setVisibility(View.VISIBLE);
                    AnimationUtils.startAnimation(infoPanelTop, animation);
                }
            });
        }

    }

    /**
     * The loading and error bitmaps are set once per inflation; the direction icon bitmap is set
     * on every update.
     */
    private void bindCommonViews(View infoLayout) {
        //设置加载和错误图标
        loadingIcon = infoLayout.findViewById(ResourceProxy.ViewId.mtnv_img_loading_icon);
        loadingIcon.setImageBitmap(NaviImageLoader.getBitmap("mtnv_icon_panel_loading"));
        errorIcon = infoLayout.findViewById(ResourceProxy.ViewId.mtnv_img_error_icon);
        errorIcon.setImageBitmap(NaviImageLoader.getBitmap("mtnv_icon_error_loading"));
        directionIcon = infoLayout.findViewById(ResourceProxy.ViewId.mtnv_img_direction_icon);
        stepDistance = infoLayout.findViewById(ResourceProxy.ViewId.mtnv_tv_step_distance);
        loadingText = infoLayout.findViewById(ResourceProxy.ViewId.mtnv_tv_top_info_loading);
        signalIcon = infoLayout.findViewById(ResourceProxy.ViewId.mtnv_img_signal_icon_image);
        signalText = infoLayout.findViewById(ResourceProxy.ViewId.mtnv_tv_signal_icon_text);
        stepDistanceUnit = infoLayout.findViewById(ResourceProxy.ViewId.mtnv_tv_step_distance_unit);
        nextRoad = infoLayout.findViewById(ResourceProxy.ViewId.mtnv_tv_next_route);
        stepAction = infoLayout.findViewById(ResourceProxy.ViewId.mtnv_tv_step_action);
    }

    /**
     * Switches only between GONE and VISIBLE; a row that is INVISIBLE is left as it is.
     */
    private void setRouteNameVisible(boolean visible) {
        if (routeNameInfo == null) return;
        if (visible) {
            if (routeNameInfo.getVisibility() == View.GONE) {
                routeNameInfo.setVisibility(View.VISIBLE);
            }
        } else {
            if (routeNameInfo.getVisibility() == View.VISIBLE) {
                routeNameInfo.setVisibility(View.GONE);
            }
        }
    }

    private void updateExitText(@NonNull NaviInfo naviInfo, DirectionInfo directionInfo) {

        // Only layout kind 0 has the exit tip view.
        if (segmentType != 0) return;
        boolean isExitOrEntranceAhead = isExitOrEntranceAhead(naviInfo, directionInfo);
        exitTip.setVisibility(isExitOrEntranceAhead ? View.VISIBLE : View.GONE);
        if (!isExitOrEntranceAhead) return;

        // Example: an EXIT sign with numbers "12" shows the exit label followed by " 12"; an
        // ENTRANCE sign without numbers shows only the entrance label.
        String directionTypeDescription = ConvertUtils.toDirectionType(directionInfo.directionType) == DirectionType.EXIT ? "出口" : "入口";

        if (!TextUtils.isEmpty(directionInfo.directionNumbers)) {
            exitTip.setText(directionTypeDescription + " " + directionInfo.directionNumbers);
        } else {
            exitTip.setText(directionTypeDescription);
        }
    }

    /**
     * Road name priority: the sign's names when the sign applies and has names, then the update's
     * nextRoadName, then the unnamed-road placeholder for kind 0 or empty text for other kinds.
     */
    private void updateNextRoad(@NonNull NaviInfo naviInfo, DirectionInfo directionInfo) {
        boolean isDirectionApplicable = isDirectionApplicable(naviInfo, directionInfo);
        if (isDirectionApplicable && !TextUtils.isEmpty(directionInfo.directionNames)) {
            nextRoad.setText(directionInfo.directionNames);
        } else {
            if (!TextUtils.isEmpty(naviInfo.nextRoadName)) {
                nextRoad.setText(naviInfo.nextRoadName);
            } else {
                if (segmentType == 0) nextRoad.setText("无名道路");
                else nextRoad.setText("");
            }
        }
    }

    /**
     * Uses the sign's action text only when the sign applies and that text is non-empty; otherwise
     * it uses the update's nextRoadAction.
     */
    private void updateStepAction(@NonNull NaviInfo naviInfo, DirectionInfo directionInfo) {
        boolean isDirectionApplicable = isDirectionApplicable(naviInfo, directionInfo);
        if (isDirectionApplicable && !TextUtils.isEmpty(directionInfo.directionAction)) {
            stepAction.setText(directionInfo.directionAction);
        } else {
            stepAction.setText(naviInfo.nextRoadAction);
        }
    }

    /**
     * Fills kinds 1 to 3 in one of three cases. With both a road name and an action, it shows the
     * route row and main action. With only a main action, it hides the row and clears the road
     * texts. With neither, it hides the main action and reports a render error tagged with the
     * current segment type.
     */
    private void updateTopInfo(int iconType, int distance, String nextRoadName, String nextRoadAction, String mainAction, String postDistanceConjunction) {
        //更新线路方向图标
        directionIcon.setImageBitmap(NaviImageLoader.getBitmap(UIConvertUtils.getTopInfoIconName(iconType)));
        if (stepDistance != null) {
            String convertDistance = UIConvertUtils.formatDistanceValue(1, distance, EngineTypeHelper.getRouteMode(this));
            stepDistance.setText(convertDistance);
        }
        //米／公里
        if (stepDistanceUnit != null) {
            String distanceUnit = UIConvertUtils.getDistanceLabel(distance, EngineTypeHelper.getRouteMode(this));
            stepDistanceUnit.setText(distanceUnit);
        }

        if (!TextUtils.isEmpty(nextRoadName) && !TextUtils.isEmpty(nextRoadAction)) {
            setRouteNameVisible(true);
            if (stepAction != null) {
                stepAction.setText(nextRoadAction);
            }
            if (nextRoad != null) {
                nextRoad.setText(nextRoadName);
            }
            if (stepDistanceUnitSuffix != null) {
                // The suffix comes from the distance, the route mode and the conjunction; kind 1
                // passes a null conjunction.
                stepDistanceUnitSuffix.setText(UIConvertUtils.getRouteWalkSuffix(distance, EngineTypeHelper.getRouteMode(this), postDistanceConjunction));
            }
            if (this.mainAction != null && this.mainAction.getVisibility() == View.GONE) {
                this.mainAction.setVisibility(View.VISIBLE);
            }
            if (this.mainAction != null) {
                this.mainAction.setText(mainAction);
            }
        } else if (!TextUtils.isEmpty(mainAction)) {
            setRouteNameVisible(false);
            if (stepAction != null) {
                stepAction.setText(null);
            }
            if (nextRoad != null) {
                nextRoad.setText(null);
            }
            if (stepDistanceUnitSuffix != null) {
                stepDistanceUnitSuffix.setText(UIConvertUtils.getRouteWalkSuffix(distance, EngineTypeHelper.getRouteMode(this), postDistanceConjunction));
            }
            if (this.mainAction != null && this.mainAction.getVisibility() == View.GONE) {
                this.mainAction.setVisibility(View.VISIBLE);
            }
            if (this.mainAction != null) {
                this.mainAction.setText(mainAction);
            }
        } else {
            setRouteNameVisible(false);
            if (stepDistanceUnitSuffix != null) {
                stepDistanceUnitSuffix.setText(null);
            }
            if (this.mainAction != null && this.mainAction.getVisibility() == View.VISIBLE) {
                this.mainAction.setVisibility(View.GONE);
            }
            Map<String, String> segTypeTag = new HashMap<>();
            segTypeTag.put("segType", String.valueOf(segmentType));
            NaviRaptor.getInstance().reportWithParams("mt_navi_top_info_render_error", segTypeTag, "");
        }
    }

    /**
     * Layout kind 0: icon and distance come straight from the update, then action, road name and
     * exit tip are each chosen against the same direction sign.
     */
    private void updateNormalGuide(@NonNull NaviInfo naviInfo) {
        directionIcon.setImageBitmap(NaviImageLoader.getBitmap(UIConvertUtils.getTopInfoIconName(naviInfo.iconType)));
        String convertDistance = UIConvertUtils.formatDistanceValue(1, naviInfo.distance2Turn, EngineTypeHelper.getRouteMode(this));
        stepDistance.setText(convertDistance);
        stepDistanceUnit.setText(UIConvertUtils.getDistanceLabel(naviInfo.distance2Turn, EngineTypeHelper.getRouteMode(this)));

        DirectionInfo directionInfo = naviInfo.directionInfo;
        updateStepAction(naviInfo, directionInfo);
        updateNextRoad(naviInfo, directionInfo);
        updateExitText(naviInfo, directionInfo);
    }

    /**
     * Stored before rendering so that later replays use the same value. Values 2 and 3 show the
     * strong icon without a label, 4 shows the blue style with the mtnv_loc_type_dr string, and 0
     * clears the icon. Any other value, including 1 or a negative value, shows the red weak-signal
     * style.
     */
    private void updateGpsSignal(int siganl) {
        gpsSignal = siganl;
        switch (siganl) {
            case 2:
            case 3:
                signalIcon.setImageDrawable(MNStyleManager.getDrawableByName("mtnv_mt_loc_signal_strong"));
                signalText.setTextColor(context.getResources().getColor(ResourceProxy.ColorId.mtnv_color_white_4D));
                signalText.setText("");
                break;
            case 4:
                signalIcon.setImageDrawable(MNStyleManager.getDrawableByName("mtnv_mt_loc_signal_dr_blue"));
                signalText.setTextColor(context.getResources().getColor(ResourceProxy.ColorId.mtnv_color_26ACFF));
                signalText.setText(context.getString(ResourceProxy.Strings.mtnv_loc_type_dr));
                break;
            case 0:
                signalIcon.setImageResource(0);
                signalText.setText("");
                break;
            default:
                signalIcon.setImageDrawable(MNStyleManager.getDrawableByName("mtnv_mt_loc_signal_weak"));
                signalText.setTextColor(context.getResources().getColor(ResourceProxy.ColorId.mtnv_color_FF293B));
                signalText.setText(context.getString(ResourceProxy.Strings.mtnv_loc_signal_weak));
                break;
        }
    }

    /**
     * Segment types outside 0 to 4 keep the current layout.
     */
    private void applySegmentType(NaviInfo naviInfo) {
        switch (naviInfo.segmentType) {
            case 0:
                switchLayout(layoutKind0);
                break;
            case 1:
                switchLayout(layoutKind1);
                break;
            case 2:
                switchLayout(layoutKind2);
                break;
            case 3:
                switchLayout(layoutKind3);
                break;
            case 4:
                switchLayout(layoutKind4);
                break;
        }
    }

    /**
     * A repeated kind returns at once, so steady updates do not inflate the card again. Otherwise
     * it removes and nulls the old card so inflateTopView runs, replays the GPS signal on the new
     * views, and records the kind last.
     */
    private void switchLayout(int layout) {
        if (segmentType == layout) return;
        if (infoView != null) {
            topPanel.removeView(infoView);
            infoView = null;
        }
        inflateTopView(getContext3(), layout);
        updateGpsSignal(gpsSignal);
        segmentType = layout;
    }

    /**
     * Switches to kind 4, which is bound by bindLayout3 and therefore has mainAction. Updates with
     * segment type 4 hit no case in onNaviInfoUpdate, so the title set here stays in place.
     */
    @Override
    public void onNaviStart() {
        switchLayout(layoutKind4);
        String endTitle = null;
        // An exception anywhere in the path, end guide or title chain is swallowed, and the
        // default arrival text is used instead.
        try {
            endTitle = Navigator.getInstance().getCurrentPath().endGuide.getEndTitleText();
        } catch (Exception e) {
            /* ignore */
        }
        if (TextUtils.isEmpty(endTitle)) endTitle = "您已到达目的地附近";
        directionIcon.setImageBitmap(NaviImageLoader.getBitmap(UIConvertUtils.getTopInfoIconName(11)));
        mainAction.setText(endTitle);
    }

    @Override
    public void onNaviStop() {
        super.onNaviStop();
        // Shows the spinner again if loading is still in progress, then fades the panel in.
        if (isLoading()) {
            showRequestingRoute();
        }
        playSceneTransition(true);
    }

    @Override
    public void onReroute() {
        // Fades the top panel out when the route is recalculated.
        super.onReroute();
        playSceneTransition(false);
    }

    /**
     * Layout kind 0 is the only layout with an exit tip view.
     */
    private void bindLayout0(View view) {
        bindCommonViews(view);
        exitTip = view.findViewById(ResourceProxy.ViewId.mtnv_tv_exit_tip);
    }

    /**
     * Removes the state-machine listener added in the constructor.
     */
    @Override
    public void onDestroy() {
        getStateMachineAdapter().removeOpAndOvListener(opAndOvListener);
    }

    @Override
    public void onVisibilityChanged(boolean inNormalMode, boolean isFullscreen) {
        super.onVisibilityChanged(inNormalMode, isFullscreen);
        // Reapplies drawables and colors that come from the current style, and replays the GPS
        // signal so its icons follow that style as well.
        if (infoView != null) {
            infoView.setBackground(MNStyleManager.getDrawable2(ResourceProxy.DrawableXml.mtnv_bg_top_panel_background));
        }
        if (stepAction != null) {
            stepAction.setTextColor(MNStyleManager.getColor(ResourceProxy.ColorId.mtnv_color_top_guide_action));
        }
        loadingText.setBackground(MNStyleManager.getDrawable2(ResourceProxy.DrawableXml.mtnv_bg_top_panel_background));
        updateGpsSignal(gpsSignal);
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
        super.onNaviInfoUpdate(naviInfo);
        // A null update changes nothing, and it neither switches the layout nor sets hasNaviInfo.
        if (naviInfo == null) return;
        // The layout is switched first so that the fields written below belong to the card for
        // this update.
        applySegmentType(naviInfo);
        hasNaviInfo = true;

        switch (segmentType) {
            case layoutKind0:
                updateNormalGuide(naviInfo);
                break;
            case layoutKind1:
                // Kind 1 shows the current road name where kinds 2 and 3 show the next road name,
                // and it passes no conjunction.
                updateTopInfo(
                        naviInfo.iconType,
                        naviInfo.distance2Turn,
                        naviInfo.currentRoadName,
                        naviInfo.nextRoadAction,
                        naviInfo.mainAction,
                        null
                );
                break;
            case layoutKind2:
            case layoutKind3:
                updateTopInfo(
                        naviInfo.iconType,
                        naviInfo.distance2Turn,
                        naviInfo.nextRoadName,
                        naviInfo.nextRoadAction,
                        naviInfo.mainAction,
                        naviInfo.postDistanceConjunction
                );
                break;
        }
    }

    @Override
    public void onLoadingMessageChanged(String loadingMessage, int loadingType) {
        if (hasNaviInfo) {//有过导航信息就显示方向信息
            showDirectionState();
            return;
        }
        //失败状态只在非导航过程中显示
        if (!Navigator.getInstance().getCommonData().isNavigating()) {
            showLoadFailed();
        }
    }

    @Override
    public void onLoadingTypeChanged(int loadingType) {
        // Any change of loading type returns the card to its direction state.
        showDirectionState();
    }

    @Override
    public void onLoadingStateChanged(int state) {
        // Any loading state value shows the spinner and the requesting text.
        showRequestingRoute();
    }
}
