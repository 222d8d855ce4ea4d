/*
 * Shows the end-of-navigation summary page: the driven route as a polyline with start and end
 * pins, the current position, and the distance, duration, average speed and top speed of the trip.
 * onCreate takes the map from the host activity, and onViewCreated binds the views, reads the
 * NaviResultData passed through newInstance, draws the route and then starts location updates.
 * Each accepted location fix passes through filterLocation, then fitCameraToRoute, then
 * updateLocation. The camera fit is shared state: it runs once at start and runs once more when
 * the first valid position arrives. Page-view events and the global ocean cid follow the start,
 * resume and stop callbacks.
 */
package com.meituan.sankuai.navisdk.preset.naviresult;

import android.app.Activity;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.android.common.pos.ILocateListener;
import com.meituan.android.common.pos.LocateController;
import com.meituan.android.common.pos.LocationInfoData;
import com.meituan.sankuai.map.navi.naviengine.model.LocTypeInfo;
import com.meituan.sankuai.map.navi.naviengine.model.LocationInfo;
import com.meituan.sankuai.map.unity.base.UnityLifecycleFragment;
import com.meituan.sankuai.map.unity.lib.modules.travelmodel.bizcommon.IMapProvider;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.adapter.NavigateDebugger;
import com.meituan.sankuai.navisdk.api.inside.model.NaviPoint;
import com.meituan.sankuai.navisdk.constant.StyleConstant;
import com.meituan.sankuai.navisdk.imageLoader.MNStyleManager;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.NaviOceanStatistic;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.place.ui.MtTextView;
import com.meituan.sankuai.navisdk.place.ui.MultifunctionLinearLayout;
import com.meituan.sankuai.navisdk.preset.R;
import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;
import com.meituan.sankuai.navisdk.tbt.model.NaviResultData;
import com.meituan.sankuai.navisdk.utils.ConvertUtils;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.NaviLog;
import com.meituan.sankuai.navisdk.utils.OceanUtils;
import com.meituan.sankuai.navisdk.utils.PageTransferHelper;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.map.aoi.AoiController;
import com.meituan.sankuai.navisdk_ui.utils.AnimationUtils;
import com.meituan.sankuai.navisdk_ui.utils.BitmapUtils;
import com.meituan.sankuai.navisdk_ui.utils.MarkerUtils;
import com.meituan.sankuai.navisdk_ui.utils.NaviViewUtils;
import com.meituan.sankuai.navisdk_ui.utils.PhoneUtils;
import com.meituan.sankuai.navisdk_ui.utils.UIAbbr;
import com.meituan.sankuai.navisdk_ui.utils.UIConvertUtils;
import com.meituan.sankuai.navisdk_ui.utils.UiConstants;
import com.sankuai.meituan.mapsdk.maps.CameraUpdateFactory;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.interfaces.LocationSource;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptorFactory;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;
import com.sankuai.meituan.mapsdk.maps.model.MyLocationStyle;
import com.sankuai.meituan.mapsdk.maps.model.Polyline;
import com.sankuai.meituan.mapsdk.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NaviSummaryFragment extends UnityLifecycleFragment {
    /**
     * Page cid used for the page-view events and set as the global ocean cid while this page is
     * resumed.
     */
    public static final String OCEAN_CID = "c_ditu_drivingNavi_tripSummary";
    private static final String ARGUMENT_KEY_DATA = "data";
    /**
     * A fix whose timestamp is more than this many milliseconds behind the system clock is
     * rejected by isOverTimeLocation.
     */
    private static final int MAX_LOCATION_AGE_MS = 10_000;
    /**
     * Used as the text size in dp for runs of digits in setSpannedText.
     */
    private static final float TOP_ZOOM_LEVEL = 21.F;
    /**
     * Used as the text size in dp for non-digit runs in setSpannedText, and plus one as the route
     * width in dp (13 dp).
     */
    private static final float MID_ZOOM_LEVEL = 12.F;
    private static final float LOW_ZOOM_LEVEL = 11.F;
    /**
     * Used as the route border width in dp in applyRouteStyle.
     */
    private static final float HIGH_ZOOM_LEVEL = 2.F;
    /**
     * Temporary max zoom applied while fitCameraToRoute moves the camera, so a fit around very
     * close points does not zoom in past 16.5.
     */
    private static final float DEFAULT_ZOOM = 16.5f;


    @NonNull
    private final Debugger debugger = new Debugger();
    @NonNull
    private final AoiController aoiController =
            new AoiController(AppProxy.getContext(), false);
    /***
     * arguments
     ***/
    private NaviResultData resultData;
    /***
     * map
     ***/
    private MTMap map;
    /**
     * Map max zoom read in initData before the first camera fit. The camera-change listener
     * restores it after each fit.
     */
    private float maxZoom;
    /***
     * location
     ***/
    private MyLocationStyle locationStyle;
    /**
     * Listener the map hands over in LocationSource.activate. It is null until activation and
     * again after deactivate, and later fixes are pushed through it.
     */
    private LocationSource.OnLocationChangedListener locationListener;
    /**
     * Most recent fix that passed filterLocation. A rejected fix sets it back to null.
     */
    private LocationInfoData lastLocation;
    /**
     * True once a camera fit has included the user's position. fitCameraToRoute uses it to decide
     * whether one more fit is due.
     */
    private boolean hasLocation;
    /***
     * markers
     ***/
    private Marker startMarker;
    private Marker endMarker;
    // 在终点处显示POI名称
    private Marker endNameMarker;
    /**
     * Pins on the first and last polyline points, which can differ from the planned start and end
     * points.
     */
    private Marker routeEndMarker;
    private Marker routeStartMarker;
    private Polyline routeLine;
    /***
     * views
     ***/
    private LinearLayout bottomBar;
    private LinearLayout topBar;
    private MultifunctionLinearLayout backButton;
    private MtTextView distanceText;
    private MtTextView durationText;
    private MtTextView fastSpeedText;
    private MtTextView avgSpeedText;
    private View rootView;

    /**
     * Set after the first camera fit. Together with hasLocation it limits fitting to the initial
     * fit plus one refit when a position first becomes available.
     */
    private boolean cameraMoved = false;

    /**
     * Chosen by setDayNightMode. When true, views and icons are restyled through MNStyleManager,
     * and the custom map style in onCreate is skipped.
     */
    private boolean dayNightMode = false;
    /**
     * Passed both to startLocate2 and to stopLocate2, so the same instance must be used for both
     * calls.
     */
    private final ILocateListener locateListener = new ILocateListener() {
        @Override
        public void onLocated(LocationInfoData locationInfoData) {
            onLocationData(locationInfoData);
        }
    };

    public NaviSummaryFragment() {
        hasLocation = false;
    }

    /**
     * The result object is not put into the bundle directly. PageTransferHelper.putObject returns
     * a String that is stored under "data", and initData later passes that String to takeObject to
     * get the object back.
     */
    public static NaviSummaryFragment newInstance(@NonNull NaviResultData data) {
        NaviSummaryFragment fragment = new NaviSummaryFragment();
        Bundle b = new Bundle();
        b.putString(ARGUMENT_KEY_DATA, PageTransferHelper.putObject(data));
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Camera-fit example: in initData with no fix, hasLocation is false and isHasLocation stays
     * false, so the camera fits the end point and the last route point, and cameraMoved becomes
     * true. The first valid fix then makes isHasLocation true, which differs from hasLocation, so
     * the camera is fitted again with the position included. Every later call takes the else
     * branch and returns early.
     */
    private void fitCameraToRoute() {
        if (map == null) {
            return;
        }

        boolean isHasLocation = false;

        LatLngBounds.Builder builder = LatLngBounds.builder();
        // add current point
        if (!hasLocation && lastLocation != null && lastLocation.mtLocation != null) {
            LatLng currentLocation = new LatLng(
                    lastLocation.mtLocation.getLatitude(),
                    lastLocation.mtLocation.getLongitude()
            );
            if (currentLocation.isValid()) {
                builder.include(currentLocation);
                isHasLocation = true;
            }
        } else {
            isHasLocation = hasLocation;
        }
        // Skips the move when a fit has already happened and the position state is the same, so
        // later location updates do not keep moving the camera.
        if((true == cameraMoved) && (isHasLocation == hasLocation)){
            return;
        }

        if (resultData != null) {
            // add endpoint
            if (resultData.end != null) {
                LatLng end = resultData.end.getLatLng();
                if (end.isValid()) {
                    builder.include(end);
                }
            }
            // add route last point
            NaviPoint lastPoint = ListUtils.getLastArrayElement(resultData.route);
            if (lastPoint != null) {
                LatLng pointLatLng = lastPoint.getLatLng();
                if (pointLatLng.isValid()) {
                    builder.include(pointLatLng);
                }
            }
        }

        // Screen paddings in pixels, converted from dp and passed in the order left, right, top,
        // bottom. The right and bottom values are larger than the others.
        int left = PhoneUtils.dp2px(50);
        int right = PhoneUtils.dp2px(140);
        int top = PhoneUtils.dp2px(50);
        int bottom = PhoneUtils.dp2px(210);
        //地图移动监听，移动完成后设置地图缩放
        map.addOnCameraChangeListener(new MTMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                if (map == null) {
                    return;
                }
                map.setMaxZoomLevel(maxZoom);
                if (NaviLog.isLogEnabled()) {
                    NaviLog.debugWithTag("NaviSummaryFragment", "zoom:" + (cameraPosition == null ? "null" : cameraPosition.zoom) +
                            ";MaxZoomLevel:" + map.getMaxZoomLevel());
                }
                map.removeOnCameraChangeListener(this);
            }
        });
        //临时限制缩放级别，移动完成后恢复
        map.setMaxZoomLevel(DEFAULT_ZOOM);
        map.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(builder.build(), left, right, top, bottom));
        cameraMoved = true;
        hasLocation = isHasLocation;
    }

    /**
     * The debug log and message run before the null check and guard their own fields. After that,
     * the fix is filtered and stored, the camera may be refitted, and the location dot is updated
     * only for an accepted fix.
     */
    private void onLocationData(LocationInfoData locationData) {
        if (NaviLog.isLogEnabled() && locationData != null && locationData.locationInfo != null
                && locationData.mtLocation != null) {
            // Statistic keys in Chinese match the ones logged from initData, and both are tagged
            // with a different event name.
            Statistic.ofString("绑路网", String.valueOf(locationData.locationInfo.isMatchRoad()))
                    .putString("设备角度", String.valueOf(locationData.locationInfo.getDeviceBearing()))
                    .putString("绑路角度", String.valueOf(locationData.mtLocation.getBearing()))
                    .putString("速度", String.valueOf(locationData.mtLocation.getSpeed()))
                    .putString("isMock", String.valueOf(locationData.locationInfo.getLocTypeInfo().getIsMock()))
                    .putInt("mockType", locationData.locationInfo.getLocTypeInfo().getMockType())
                    .putString("LatLng", locationData.mtLocation.getLatitude() + ", " + locationData.mtLocation.getLongitude())
                    .putString("time", String.valueOf(locationData.mtLocation.getTime()))
                    .logWithLevel("onReceivLocation", 2);
            // The on-screen debug text is shown only when logging is on and debugger flag FLAG_BIT_13 is set.
            if (Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_13)) {
                LocationInfo locationInfo = locationData.locationInfo;
                if (locationInfo != null) {
                    float deviceBearing = locationInfo.getDeviceBearing();
                    float bearing = locationData.locationInfo.getBearing();
                    boolean isMatchRoad = locationData.locationInfo.isMatchRoad();
                    float speed = locationData.locationInfo.getSpeed();
                    String latLng = locationData.mtLocation.getLatitude() + ", " + locationData.mtLocation.getLongitude();
                    String debugMsg = "location:" + latLng +
                            ",\r\nisMatchRoad:" + isMatchRoad +
                            ",\r\nspeed:" + speed +
                            ",\r\ndeviceBearing:" + deviceBearing +
                            ",\r\nbearing:" + bearing;
                    debugger.showMessage(debugMsg);
                }
            }
        }
        if (locationData == null) {
            return;
        }
        // The previous fix is overwritten even when this one is rejected. In that case the dot is
        // not updated, and fitCameraToRoute finds no usable position.
        lastLocation = filterLocation(locationData);
        fitCameraToRoute();
        if (lastLocation != null) {
            updateLocation(lastLocation);
        }
    }

    /**
     * Paired with logPageExit: onStart sends the page view, and onStop sends the matching
     * disappear event with the same page_id and cid.
     */
    private void logPageEnter() {
        final Map<String, Object> params = new HashMap<>();
        params.put("page_id", "42260219");
        OceanUtils.logPageView(getContext(), "ditu", OCEAN_CID, params);
    }

    private void logPageExit() {
        final Map<String, Object> params = new HashMap<>();
        params.put("page_id", "42260219");
        OceanUtils.logPageDisappear(getContext(), "ditu", OCEAN_CID, params);
    }

    /**
     * Each panel is posted to its own view, so the animation starts on a later pass of the UI
     * thread. The field is checked again when the runnable runs. Sliding is used for the bottom
     * bar and fading for the top bar, whose background is also made transparent.
     */
    private void animatePanels(boolean intoView) {
        final AnimationSet bottomSet =
                intoView ? AnimationUtils.createDefaultSlideIn() : AnimationUtils.createDefaultSlideOut();
        final AnimationSet topSet = intoView ? AnimationUtils
                .createFadeIn() : AnimationUtils
                .createFadeOut();
        if (bottomBar != null) {
            bottomBar.post(new Runnable() {
                @Override
                public void run() {
                    if (bottomBar == null) return;

                    bottomBar.setVisibility(View.VISIBLE);
                    AnimationUtils.startAnimation(bottomBar, bottomSet);
                }
            });
        }
        if (topBar != null) {
            topBar.post(new Runnable() {
                @Override
                public void run() {
                    if (topBar == null) return;
                    topBar.setVisibility(View.VISIBLE);
                    topBar.setBackgroundColor(Color.TRANSPARENT);
                    AnimationUtils.startAnimation(topBar, topSet);
                }
            });
        }
    }

    /**
     * Every map gesture is turned off, so the camera set by fitCameraToRoute is the only view the
     * user sees.
     */
    private void disableMapInteraction() {
        if (map != null) {
            map.getUiSettings().setAllGesturesEnabled(false);
        }
    }

    /**
     * Does nothing unless setDayNightMode(true) was called before initViews runs. Otherwise the
     * layout's default colours and drawables stay.
     */
    private void applyNightMode() {
        if (!dayNightMode) {
            return;
        }
        if (backButton != null) {
            boolean isNightModel = MNStyleManager.isNightMode();
            backButton.setDayAndNightModel(isNightModel);
        }

        if (rootView != null) {
            NaviViewUtils.setViewImage(rootView.findViewById(R.id.mtnv_img_back_icon)
                    , MNStyleManager.getDrawable2(R.drawable.mtnv_mnva_summary_back));

            NaviViewUtils.setViewTextColor(rootView.findViewById(R.id.mtnv_tv_summary_title)
                    , MNStyleManager.getColor(R.color.mtnv_color_summary_panel_title_text));

            NaviViewUtils.setViewTextColor(rootView.findViewById(R.id.mtnv_tv_distance_title)
                    , MNStyleManager.getColor(R.color.mtnv_color_summary_panel_light_text));

            NaviViewUtils.setViewTextColor(rootView.findViewById(R.id.mtnv_tv_duration_title)
                    , MNStyleManager.getColor(R.color.mtnv_color_summary_panel_light_text));

            NaviViewUtils.setViewTextColor(rootView.findViewById(R.id.mtnv_tv_avg_speed_title)
                    , MNStyleManager.getColor(R.color.mtnv_color_summary_panel_light_text));

            NaviViewUtils.setViewTextColor(rootView.findViewById(R.id.mtnv_tv_fast_speed_title)
                    , MNStyleManager.getColor(R.color.mtnv_color_summary_panel_light_text));

            NaviViewUtils.setViewBackground(rootView.findViewById(R.id.mtnv_ll_summary_gradient_background)
                    , MNStyleManager.getDrawable2(R.drawable.mtnv_mt_summary_background));
        }

        // The bottom panel and the four value texts are handled by NaviViewUtils even when
        // rootView is null. The lookups by id above need rootView.
        NaviViewUtils.setViewBackground(bottomBar, MNStyleManager.getDrawable2(R.drawable.mtnv_mt_roundcorner_summary_panel_background));
        NaviViewUtils.setViewTextColor(distanceText, MNStyleManager.getColor(R.color.mtnv_color_summary_panel_dark_text));
        NaviViewUtils.setViewTextColor(durationText, MNStyleManager.getColor(R.color.mtnv_color_summary_panel_dark_text));
        NaviViewUtils.setViewTextColor(avgSpeedText, MNStyleManager.getColor(R.color.mtnv_color_summary_panel_dark_text));
        NaviViewUtils.setViewTextColor(fastSpeedText, MNStyleManager.getColor(R.color.mtnv_color_summary_panel_dark_text));
    }

    /**
     * Reuses the SingleColorPattern already in options.getPattern() when there is one, otherwise creates a
     * new one. Inner and border colours then come from resources.
     */
    private void applyRouteStyle(PolylineOptions options) {
        // This styling overrides any colours already on the pattern.
        if (options == null) {
            return;
        }
        PolylineOptions.SingleColorPattern pattern =
                TypeUtil.castOrNull(options.getPattern(),
                        PolylineOptions.SingleColorPattern.class);

        if (pattern == null) {
            pattern = new PolylineOptions.SingleColorPattern();
        }

        // Uses Resources.getColor(int), which needs the fragment to be attached to an activity
        // when it is called.
        int innerColor = getResources().getColor(R.color.mtnv_color_0066D3);
        int borderColor = getResources().getColor(R.color.mtnv_color_1599FF);

        pattern.color(innerColor).borderWidth(PhoneUtils.dp2px(HIGH_ZOOM_LEVEL));
        pattern.borderColor(borderColor);
        options.pattern(pattern);
    }

    /**
     * Empty override point. Nothing in this class calls it.
     */
    public void onFragmentAdd(@Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The map comes only from an activity that implements IMapProvider. Without a map, a
        // NaviSummaryActivity host is finished, and any other host goes through backToPre.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (activity instanceof IMapProvider) {
            map =
                    ((IMapProvider) activity).getMTMap();
        }

        if (map == null) {
            if (activity instanceof NaviSummaryActivity) {
                activity.finish();
            } else {
                backToPre(null, null); //丢到backToPre中处理
            }
            return;
        }

        // The custom style from the business config is applied only in the default mode. In
        // day/night mode the map keeps its current style.
        if (!dayNightMode)
            map.setCustomMapStylePath(UIAbbr.getBusinessConfig().getNaviDefaultStyle(StyleConstant.MERGE_BAIMO_STYLE_URL), true);
        aoiController.setMap(map);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The inflated view is cached and returned again if the view is re-created, so initViews
        // finds the same view tree.
        if (rootView == null) {
            rootView =
                    inflater.inflate(R.layout.mtnv_fragment_navi_summary, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocateController locateController =
                LocateController.getInstance();
        // Stops the updates started in onViewCreated. If onViewCreated returned early, the call is
        // still made with a listener that was never started.
        locateController.stopLocate2(locateListener);
    }

    @Override
    public void onFragmentRemove() {
        super.onFragmentRemove();
        // Removes every overlay this page added to the shared map, so the host's map does not keep
        // the route and pins after the page is removed.
        if (routeLine != null) {
            routeLine.remove();
        }
        MarkerUtils.destroyMarker(routeStartMarker);
        MarkerUtils.destroyMarker(startMarker);
        MarkerUtils.destroyMarker(routeEndMarker);
        MarkerUtils.destroyMarker(endMarker);
        MarkerUtils.destroyMarker(endNameMarker);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Set on every resume. onStop clears it only if it still equals OCEAN_CID, so a cid set by
        // another page is left untouched.
        Navigator.getInstance().getGlobalSettings().setOceanCid(OCEAN_CID);
    }

    @Override
    public void onStart() {
        super.onStart();
        logPageEnter();
    }

    @Override
    public void onStop() {
        super.onStop();
        logPageExit();
        if (TextUtils.equals(Navigator.getInstance().getGlobalSettings().getOceanCid(), OCEAN_CID)) {
            Navigator.getInstance().getGlobalSettings().setOceanCid(null);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Finish before any view or listener is set up when Navigator.getInstance().isInitialized() is false.
        if (!Navigator.getInstance().isInitialized() && getActivity() != null) {
            getActivity().finish();
            return;
        }
        // Order matters: views must be bound before initData so that bindSummaryData and the
        // marker code find their TextViews. Location updates start only after the first camera fit
        // done in initData.
        disableMapInteraction();
        initViews();
        initData();

        LocateController locateController =
                LocateController.getInstance();
        locateController.startLocate2(locateListener, 1, 10);
    }

    /**
     * Splits the text into runs of digits and non-digits, and gives each run its own absolute
     * size. For example, "12.5km" gives "12" at 21 dp, "." at 12 dp, "5" at 21 dp and "km" at 12
     * dp. An empty or null text is set as is, with no spans.
     */
    private void setSpannedText(String text, final TextView metTextView) {
        if (metTextView == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            metTextView.setText(text);
            return;
        }

        SpannableString ss = new SpannableString(text);
        for (int index = 0; index < text.length(); ) {
            char c = text.charAt(index);
            boolean isDigits = Character.isDigit(c);
            int next = index + 1;
            // Extends the run while the digit state matches the run's first character, so next
            // ends up at the first index where the state changes.
            while (next < text.length() && Character.isDigit(text.charAt(next)) == isDigits) {
                next++;
            }
            ss.setSpan(createSizeSpan(isDigits ? TOP_ZOOM_LEVEL : MID_ZOOM_LEVEL), index, next,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = next;
        }
        metTextView.setText(ss, TextView.BufferType.SPANNABLE);
    }

    private void bindSummaryData(@NonNull NaviResultData data) {

        // Duration and distance are formatted by UIConvertUtils, and both speeds come
        // pre-formatted from the result object. All four then get the digit/non-digit sizing.
        setSpannedText(UIConvertUtils.formatDuration(data.duration), durationText);
        setSpannedText(UIConvertUtils.formatDistanceKm(data.distance), distanceText);
        setSpannedText(data.getAvgFormat(), avgSpeedText);
        setSpannedText(data.getFastFormat(), fastSpeedText);
    }

    /**
     * Maps a day drawable to its night version only in day/night mode. The route-end and
     * route-start icons skip this mapping.
     */
    private int resolveIconRes(@DrawableRes int iconRes) {
        if (!dayNightMode) {
            return iconRes;
        }
        return MNStyleManager.getNightDrawableId(iconRes);
    }

    /**
     * Replaces any earlier start pin. It uses map without a null check, and the shown callers
     * reach it only through drawRoute after initData has checked map.
     */
    public void updateStartMarker(LatLng latLng) {
        if (latLng == null) {
            return;
        }
        if (startMarker != null) {
            startMarker.remove();
        }
        final MarkerOptions options = new MarkerOptions();

        options.icon(BitmapDescriptorFactory.fromBitmap(
                BitmapUtils.loadResourceBitmap(getContext(), resolveIconRes(R.drawable.mtnv_icon_marker_summary_startpoint)))
        );
        options.position(latLng);
        options.clickable(false);
        // Vertical anchor 0.87 is also used for the end pin, so the two pins line up the same way
        // on their points.
        options.anchor(0.5f, 0.87f);
        options.zIndex(UiConstants.MarkerIndex.zIndexStartPoi);

        startMarker = map.addMarker(options);
    }

    /**
     * Replaces both the end pin and its name label. It reads the name from resultData.end, so it
     * needs resultData and its end point to be set, as drawRoute ensures before calling.
     */
    public void updateEndMarkers(LatLng latLng) {
        if (latLng == null) {
            return;
        }

        if (endMarker != null) {
            endMarker.remove();
        }
        if (endNameMarker != null) {
            endNameMarker.remove();
        }
        final MarkerOptions options = new MarkerOptions();
        options.icon(BitmapDescriptorFactory.fromBitmap(
                BitmapUtils.loadResourceBitmap(getContext(), resolveIconRes(R.drawable.mtnv_icon_marker_summary_endpoint)))
        );
        options.position(latLng);
        options.clickable(false);
        options.anchor(0.5f, 0.87f);
        options.zIndex(UiConstants.MarkerIndex.zIndexEndPoi);

        endMarker = map.addMarker(options);

        String poiName = resultData.end.getPointName();
        BitmapDescriptor bitmapDescriptor = BitmapUtils.createTextMarkerIcon(getContext(),
                poiName);

        // The label marker is added only if BitmapUtils.createTextMarkerIcon returns a descriptor,
        // so the pin can appear without a name.
        if (bitmapDescriptor != null) {
            final MarkerOptions nameOption = new MarkerOptions().icon(
                    bitmapDescriptor
            ).position(
                    latLng
            ).draggable(
                    false
            ).infoWindowEnable(
                    false
            ).clickable(
                    false
            ).anchor(
                    0.5f, //anchorX
                    0f //anchorY
            ).zIndex(
                    UiConstants.MarkerIndex.zIndexEndPoi
            );

            endNameMarker = map.addMarker(nameOption);
        }
    }

    /**
     * Marks the polyline's final point with a centred icon, drawn at the floating end-pin z-index.
     */
    private void updateRouteEndMarker(LatLng latLng) {
        if (latLng == null) {
            return;
        }
        if (routeEndMarker != null) {
            routeEndMarker.remove();
        }
        final MarkerOptions options = new MarkerOptions();

        options.icon(BitmapDescriptorFactory.fromBitmap(
                BitmapUtils.loadResourceBitmap(getContext(), R.drawable.mtnv_navi_route_end))
        );
        options.position(latLng);
        options.clickable(false);
        options.anchor(0.5f, 0.5f);
        options.zIndex(UiConstants.MarkerIndex.zIndexEndPoiFloat);

        routeEndMarker = map.addMarker(options);
    }

    /**
     * Marks the polyline's first point with a centred icon, drawn at the floating start-pin
     * z-index.
     */
    private void updateRouteStartMarker(LatLng latLng) {
        if (latLng == null) {
            return;
        }

        if (routeStartMarker != null) {
            routeStartMarker.remove();
        }
        final MarkerOptions options = new MarkerOptions();

        options.icon(BitmapDescriptorFactory.fromBitmap(
                BitmapUtils.loadResourceBitmap(getContext(), R.drawable.mtnv_navi_route_start))
        );
        options.position(latLng);
        options.clickable(false);
        options.anchor(0.5f, 0.5f);
        options.zIndex(UiConstants.MarkerIndex.zIndexStartPoiFloat);

        routeStartMarker = map.addMarker(options);
    }

    /**
     * The first call sets up the style, enables the location layer and installs a LocationSource.
     * The map then calls activate, which pushes lastLocation and not the argument; both callers
     * pass lastLocation, so these are the same. Later calls push the given fix only while the
     * listener is active.
     */
    private void updateLocation(@NonNull LocationInfoData locationInfoData) {
        if (map == null) {
            return;
        }

        if (locationStyle == null) {
            locationStyle = new MyLocationStyle();
            locationStyle.zIndex(UiConstants.MarkerIndex.zIndexLocation);
            locationStyle.showAccuracyCircle(false);
            // Location type 1 and the icon are set once; later calls reuse this style and only
            // feed new positions.
            locationStyle.myLocationType(1);
            locationStyle.anchor(0.5f, 0.5f);
            locationStyle.myLocationIcon(BitmapDescriptorFactory.fromBitmap(
                    BitmapUtils.loadResourceBitmap(getContext(), resolveIconRes(R.drawable.mtnv_mt_summary_loc)))
            );

            map.setMyLocationEnabled(true);
            map.setMyLocationStyle(locationStyle);
            map.setLocationSource(new LocationSource() {

                @Override
                public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
                    locationListener = onLocationChangedListener;
                    if (locationListener != null) {
                        locationListener.onLocationChanged(toLocation(lastLocation));
                    }
                }

                @Override
                public void deactivate() {
                    locationListener = null;
                }
            });
        } else {
            if (locationListener != null) {
                locationListener.onLocationChanged(toLocation(locationInfoData));
            }
        }
    }

    /**
     * Returns null for a missing fix or a failed conversion. Otherwise it returns an Android
     * Location whose bearing is chosen by getLocationBearing.
     */
    private Location toLocation(LocationInfoData locationInfoData) {
        if (locationInfoData == null) {
            return null;
        }
        Location location = ConvertUtils.toAndroidLocation(locationInfoData.locationInfo);
        if (location == null) {
            return null;
        }
        location.setBearing(getLocationBearing(locationInfoData.locationInfo));
        return location;
    }

    /**
     * 没有绑路获取设备角度
     */
    public float getLocationBearing(LocationInfo locationInfo) {
        // Returns NaN when there is no fix. A fix not matched to a road uses the device bearing,
        // and a matched fix uses the road-matched bearing.
        if (locationInfo == null) {
            return Float.NaN;
        }
        return !locationInfo.isMatchRoad() ?
                locationInfo.getDeviceBearing() :
                locationInfo.getBearing();
    }

    /**
     * maxZoom must be read before fitCameraToRoute caps the zoom at 16.5; otherwise the restore
     * would bring back the cap. With no arguments nothing is drawn and the page stays open. A
     * missing map or result finishes the activity.
     */
    private void initData() {
        if (map != null) {
            maxZoom = map.getMaxZoomLevel();
        }

        Bundle args = this.getArguments();
        if (args != null) {
            String dataString = args.getString(ARGUMENT_KEY_DATA);
            resultData = TypeUtil.castOrNull(PageTransferHelper.takeObject(dataString),
                    NaviResultData.class);
            if (map != null && resultData != null) {
                // The destination AOI is requested only when the business config flag allows it.
                // Its GeoJSON is handed to aoiController in the callback.
                if (UIAbbr.getBusinessConfig().mt_navi_map_show_dest_aoi_on_summary) {
                    aoiController.requestAoi(resultData.end, UIAbbr.getBusinessConfig().mt_navi_map_show_dest_aoi_park_on_summary,
                            UIAbbr.getBusinessConfig().mt_navi_map_show_dest_aoi_door_on_summary,
                            new AoiController.AoiDataCallback() {
                                @Override
                                public void onData(String s) {
                                    aoiController.setGeoJson(s);
                                }
                            });
                }
                drawRoute(map, resultData);
                // Seeds the dot from the result's last fused fix, using the same filter as live
                // fixes, so a mocked or stale last fix shows no dot until a new fix arrives.
                lastLocation = filterLocation(resultData.getLastFusedLocation());

                if (lastLocation != null) {
                    if (NaviLog.isLogEnabled()) {
                        Statistic.ofString("绑路网", String.valueOf(lastLocation.locationInfo.isMatchRoad()))
                                .putString("设备角度", String.valueOf(lastLocation.locationInfo.getDeviceBearing()))
                                .putString("绑路角度", String.valueOf(lastLocation.mtLocation.getBearing()))
                                .putString("速度", String.valueOf(lastLocation.mtLocation.getSpeed()))
                                .putString("isMock", String.valueOf(lastLocation.locationInfo.getLocTypeInfo().getIsMock()))
                                .putInt("mockType", lastLocation.locationInfo.getLocTypeInfo().getMockType())
                                .putString("LatLng", lastLocation.mtLocation.getLatitude() + ", " + lastLocation.mtLocation.getLongitude())
                                .putString("time", String.valueOf(lastLocation.mtLocation.getTime()))
                                .logWithLevel("initData", 2);
                    }
                    updateLocation(lastLocation);
                }
                fitCameraToRoute();
                bindSummaryData(resultData);
            } else {
                // 地图或路线结果缺失，直接关闭此页面
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * 过滤定位点
     */
    private LocationInfoData filterLocation(LocationInfoData locationInfoData) {
        if (locationInfoData == null) {
            return null;
        }

        LocationInfo locationInfo = locationInfoData.locationInfo;

        if (locationInfo == null) {
            return null;
        }

        // 过滤mock点
        if (!isValidLocType(locationInfo.getLocTypeInfo())) {
            return null;
        }
        // 过滤过时的定位
        if (isOverTimeLocation(locationInfo)) {
            Statistic.ofString("naviInfo", "is " + locationInfo.getTime())
                    .monitor(this.getClass(), "filterMockLocation", "isOverTimeLocation");
            return null;
        }

        return locationInfoData;
    }

    /**
     * A missing type is rejected, a fix that is not mocked is accepted, and a mocked fix is
     * accepted only when its mock type is 3.
     */
    private boolean isValidLocType(LocTypeInfo locTypeInfo) {
        if (null == locTypeInfo) {
            return false;
        } else if (!locTypeInfo.getIsMock()) {
            return true;
        } else if (locTypeInfo.getMockType() == 3) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Expects rootView from onCreateView. The back button plays the exit animation, then defers to
     * the activity's back handling, then sends the click event. Styling is applied before the
     * entry animation so the panels appear with their final colours.
     */
    private void initViews() {
        bottomBar = rootView.findViewById(R.id.mtnv_ll_bottom_bar);
        topBar = rootView.findViewById(R.id.mtnv_ll_top_bar);
        distanceText = rootView.findViewById(R.id.mtnv_tv_distance);
        durationText = rootView.findViewById(R.id.mtnv_tv_duration);
        avgSpeedText = rootView.findViewById(R.id.mtnv_tv_avg_speed);
        fastSpeedText = rootView.findViewById(R.id.mtnv_tv_fast_speed);
        backButton = rootView.findViewById(R.id.mtnv_btn_back);
        debugger.bindView(rootView.findViewById(R.id.linear_debug));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    animatePanels(false);
                    getActivity().onBackPressed();
                    NaviOceanStatistic.sendOcean("b_ditu_09wvko1o_mc");
                }
            }
        });
        applyNightMode();
        animatePanels(true);
    }

    private void drawRoute(@NonNull MTMap mtMap,
                           @NonNull NaviResultData resultData) {
        // With no route, nothing is drawn, not even the start and end pins.
        if (resultData.route == null) {
            return;
        }
        List<LatLng> points = new ArrayList<>();
        for (NaviPoint point : resultData.route) {
            points.add(point.getLatLng());
        }

        PolylineOptions options = new PolylineOptions();
        options.points(points);
        // Route width is MID_ZOOM_LEVEL plus one, so 13 dp converted to pixels.
        options.width(PhoneUtils.dp2px(MID_ZOOM_LEVEL + 1));
        options.zIndex(UiConstants.MarkerIndex.zIndexRoute1);
        options.visible(true);
        applyRouteStyle(options);
        // An existing line is removed before the new one is added, so calling this again leaves
        // one route on the map.
        if (routeLine != null) {
            routeLine.remove();
        }
        routeLine = mtMap.addPolyline(options);
        if (resultData.start != null) {
            updateStartMarker(resultData.start.getLatLng());
        }
        if (resultData.end != null) {
            updateEndMarkers(resultData.end.getLatLng());
        }

        // The updateRoute marker methods return without drawing when given a null point.
        LatLng routeStart = ListUtils.getListElement(points, 0);
        LatLng routerEnd = ListUtils.getLastElement(points);
        updateRouteStartMarker(routeStart);
        updateRouteEndMarker(routerEnd);

    }

    /**
     * Converts the dp size to pixels for AbsoluteSizeSpan.
     */
    private AbsoluteSizeSpan createSizeSpan(float textSize) {
        return new AbsoluteSizeSpan(PhoneUtils.dp2px(textSize));
    }

    /**
     * Example: with the clock at 100000 ms and a fix time of 85000 ms, the age is 15000, which is
     * over 10000, so the fix is stale. An age of exactly 10000 is kept.
     */
    private boolean isOverTimeLocation(@NonNull LocationInfo locationInfo) {
        return System.currentTimeMillis() - locationInfo.getTime() > MAX_LOCATION_AGE_MS;
    }

    /**
     * Must be called before onCreate to skip the custom map style, and before onViewCreated to
     * affect panel styling and the pin and location icons.
     */
    public void setDayNightMode(boolean dayNightMode) {
        this.dayNightMode = dayNightMode;
    }

}
