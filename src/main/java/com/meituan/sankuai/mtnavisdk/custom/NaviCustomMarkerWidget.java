/*
 * Lets a tester place navigation markers by tapping the map. On each tap, the guidance type read
 * from TestNavFloatUnfoldedPresenter selects a door, building label, start point, end point or AOI
 * square. The chosen marker's config gets the test panel's long-text and max-width settings and is
 * submitted with buildMarkerId. The AOI case goes through buildAoiText instead. When navigation
 * stops, a fixed set of debug markers is submitted together, if DebugPreSetting is enabled.
 * markerCounter numbers labels across both paths, and doorType carries over from one tap to the
 * next.
 */
package com.meituan.sankuai.mtnavisdk.custom;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.meituan.sankuai.navisdk.imageLoader.NaviImageLoader;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk_ui.map.custom.AoiConfigInfo;
import com.meituan.sankuai.navisdk_ui.map.custom.BuildingConfigInfo;
import com.meituan.sankuai.navisdk_ui.map.custom.CustomMarkerWidget;
import com.meituan.sankuai.navisdk_ui.map.custom.DoorConfigInfo;
import com.meituan.sankuai.navisdk_ui.map.custom.EndPointConfigInfo;
import com.meituan.sankuai.navisdk_ui.map.custom.StartPointConfigInfo;
import com.meituan.sankuai.navisdk_ui.map.custom.inner.DoorAnnotationTrafficStatus;
import com.meituan.sankuai.navisdk_ui.map.custom.inner.MarkerConfigInfo;
import com.meituan.sankuai.navisdk_ui.map.custom.inner.MarkerType;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOptions;
import com.meituan.sankuai.navisdk_ui.utils.BitmapUtils;
import com.meituan.sankuai.navisdk_ui.utils.PhoneUtils;
import com.meituan.sankuai.navisdk_ui.utils.debugger.DebugPreSetting;
import com.meituan.sankuai.navisdk_ui.utils.debugger.testfloat.TestNavFloatUnfoldedPresenter;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptorFactory;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class NaviCustomMarkerWidget extends CustomMarkerWidget {
    private static final String LOG_TAG = "NaviCustomMarkerWidget";

    /**
     * Incremented once per labelled marker, both from taps and from addDebugMarkers, so label
     * numbers keep rising across both paths. AOI taps and unknown types do not change it.
     */
    private int markerCounter = 0;
    /**
     * Only cases 0 and 1 set it, to 2 and 3. Cases 6 and 7 reuse whichever value was set last;
     * before either has run it is 0, which labels those doors with the 非 prefix.
     */
    private int doorType;

    /**
     * Target icon width in pixels: 30 dp converted once, then read by scaleBitmap.
     */
    private final int markerIconSize;

    public NaviCustomMarkerWidget(AgentManager agentManager, View parent) {
        super(agentManager, parent);
        MTMap map = this.getMtMap2();

        markerIconSize = PhoneUtils.dp2px(this.getContext3(), 30);

        map.setOnMapClickListener(new MTMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                MarkerConfigInfo markerConfigInfo = null;
                // Read on every tap, so changing the guidance type in the test panel changes what
                // the next tap places.
                int type = TestNavFloatUnfoldedPresenter.getDestGuidanceType();
                BitmapDescriptor tempIcon;
                switch (type) {
                    case 0: {
                        doorType = 2;

                        markerCounter++;
                        // The loaded icon is rescaled to markerIconSize wide. The 0.5F, 0.89F pair
                        // is shared by every door and start marker here, while the end marker uses
                        // 0.79F.
                        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(NaviImageLoader.getBitmap("mtnv_plan_start_point"));
                        tempIcon = BitmapDescriptorFactory.fromBitmap(scaleBitmap(icon.getBitmap()));
                        markerConfigInfo = new DoorConfigInfo(DoorAnnotationTrafficStatus.UNLIMITED, doorType, tempIcon, "推荐门" + markerCounter + "(可骑行)", latLng,
                                0.5F, 0.89F);
                    }
                    break;
                    case 1: {
                        doorType = 3;

                        markerCounter++;
                        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(NaviImageLoader.getBitmap("mtnv_plan_start_point"));
                        tempIcon = BitmapDescriptorFactory.fromBitmap(scaleBitmap(icon.getBitmap()));
                        markerConfigInfo = new DoorConfigInfo(DoorAnnotationTrafficStatus.UNLIMITED, doorType, tempIcon, "非推荐门" + markerCounter + "(可骑行)", latLng,
                                0.5F, 0.89F);
                    }
                    break;
                    case 2: {
                        markerCounter++;
                        // Building labels carry only text and position; no icon is built for them.
                        markerConfigInfo = new BuildingConfigInfo("楼号" + markerCounter + "信息", latLng);
                        markerConfigInfo.type = MarkerType.BUILDING_NUMBER;
                    }
                    break;
                    case 3: {
                        markerCounter++;
                        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(NaviImageLoader.getBitmap("mtnv_icon_marker_summary_startpoint"));
                        tempIcon = BitmapDescriptorFactory.fromBitmap(scaleBitmap(icon.getBitmap()));
                        markerConfigInfo = new StartPointConfigInfo(tempIcon, "起点" + markerCounter, latLng,
                                0.5F, 0.89F);
                        markerConfigInfo.type = MarkerType.START;
                    }
                    break;
                    case 4: {
                        markerCounter++;
                        // The end icon comes from BitmapUtils and is scaled like the others.
                        tempIcon = BitmapUtils.getEndTextIcon(getContext3());
                        tempIcon = BitmapDescriptorFactory.fromBitmap(scaleBitmap(tempIcon.getBitmap()));
                        markerConfigInfo = new EndPointConfigInfo(tempIcon, "终点" + markerCounter, latLng,
                                0.5F, 0.79F);
                        markerConfigInfo.type = MarkerType.END;

                        // 隐藏默认终点
                        NaviViewOptions mNaviViewOptions = getViewOptions().setEndPointBitmap(null);
                        // setEndPointBitmap returns the options object, which is edited further
                        // and then handed back through setViewOptions.
                        mNaviViewOptions.setIsShowEndPointIcon(false);
                        mNaviViewOptions.setIsShowEndPointName(false);
                        setViewOptions(mNaviViewOptions);
                    }
                    break;
                    case 5: {
                        AoiConfigInfo aoiConfigInfo = new AoiConfigInfo();
                        // The square is 100 m per side, centred on the tap. This case returns
                        // before the counter, long-text and max-width handling below.
                        aoiConfigInfo.points = buildSquarePolygon(latLng.latitude, latLng.longitude, 100);
                        aoiConfigInfo.zIndex = 0;
                        aoiConfigInfo.fillColor = Color.parseColor("#ADD8E6");
                        aoiConfigInfo.strokeColor = 10;
                        aoiConfigInfo.strokeWidth = Color.parseColor("#70ADD8E6");
                        buildAoiText(aoiConfigInfo);
                        return;
                    }
                    case 6: {
                        markerCounter++;
                        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(NaviImageLoader.getBitmap("mtnv_plan_start_point"));
                        tempIcon = BitmapDescriptorFactory.fromBitmap(scaleBitmap(icon.getBitmap()));
                        markerConfigInfo = new DoorConfigInfo(DoorAnnotationTrafficStatus.ONLY_WALK, doorType, tempIcon,
                                (doorType != 2 ? "非" : "") + "推荐门" + markerCounter + "(仅可步行)", latLng,
                                0.5F, 0.89F);
                    }
                    break;
                    case 7: {
                        markerCounter++;
                        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(NaviImageLoader.getBitmap("mtnv_plan_start_point"));
                        tempIcon = BitmapDescriptorFactory.fromBitmap(scaleBitmap(icon.getBitmap()));
                        markerConfigInfo = new DoorConfigInfo(DoorAnnotationTrafficStatus.CLOSE, doorType, tempIcon,
                                (doorType != 2 ? "非" : "") + "推荐门" + markerCounter + "(禁止通行)", latLng,
                                0.5F, 0.89F);
                    }
                    break;
                    default:
                        break;
                }
                // Null is reached only through the default branch, so an unknown type places
                // nothing.
                if (markerConfigInfo == null) {
                    return;
                }

                // Triples the label joined by spaces, e.g. 楼号3信息 becomes three copies of it.
                if (TestNavFloatUnfoldedPresenter.longTextEnabled) {
                    String text = markerConfigInfo.text;
                    markerConfigInfo.text = text + " " + text + " " + text;
                }
                // The max width is taken from the test panel at the moment of each tap.
                markerConfigInfo.setMaxWidth(TestNavFloatUnfoldedPresenter.textMaxWidth);
                buildMarkerId(markerConfigInfo);
            }
        });
    }

    /**
     * Submits one five-point AOI polygon, then six markers in a single buildMarkerIds call: three
     * doors, two building labels and one end marker. Each call adds 6 to markerCounter, so a
     * second stop numbers its labels from 7 upward.
     */
    private void addDebugMarkers() {
        if (!DebugPreSetting.getInstance().isEnabled()) {
            return;
        }
        AoiConfigInfo aoiConfigInfo = new AoiConfigInfo();
        List<LatLng> poiLatLng = new ArrayList<>();
        poiLatLng.add(new LatLng(40.008013, 116.485798));
        poiLatLng.add(new LatLng(40.008638, 116.485167));
        poiLatLng.add(new LatLng(40.008817, 116.485111));
        poiLatLng.add(new LatLng(40.010265, 116.487564));
        poiLatLng.add(new LatLng(40.009467, 116.488341));
        aoiConfigInfo.points = poiLatLng;
        aoiConfigInfo.strokeWidth = Color.parseColor("#40FF3333");
        aoiConfigInfo.fillColor = Color.parseColor("#FF3333");
        aoiConfigInfo.zIndex = 0;
        aoiConfigInfo.strokeColor = 2;
        buildAoiText(aoiConfigInfo);

        List<MarkerConfigInfo> markerConfigInfoList = new ArrayList<>();

        // These icons are used at their loaded size; scaleBitmap is not applied in this method.
        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(NaviImageLoader.getBitmap("mtnv_navi_exit"));

        markerCounter++;
        MarkerConfigInfo markerConfigInfo = new DoorConfigInfo(DoorAnnotationTrafficStatus.UNLIMITED, 2, icon,
                "东门" + markerCounter + "可骑行", new LatLng(40.008312, 116.485480),
                0.5F, 0.89F);
        markerConfigInfo.style = Color.parseColor("#FF5F0F");
        markerConfigInfoList.add(markerConfigInfo);

        markerCounter++;
        markerConfigInfo = new DoorConfigInfo(DoorAnnotationTrafficStatus.ONLY_WALK, 3, icon,
                "西门" + markerCounter + "仅可步行", new LatLng(40.008727, 116.485139),
                0.5F, 0.89F);
        markerConfigInfo.style = Color.parseColor("#FF5F0F");
        markerConfigInfoList.add(markerConfigInfo);

        markerCounter++;
        // The closed door switches to the forbid icon; the end marker later loads an icon of its
        // own.
        icon = BitmapDescriptorFactory.fromBitmap(NaviImageLoader.getBitmap("mtnv_navi_exit_forbid"));
        markerConfigInfo = new DoorConfigInfo(DoorAnnotationTrafficStatus.CLOSE, 3, icon,
                "南门" + markerCounter + "不可通行", new LatLng(40.009541, 116.486337),
                0.5F, 0.89F);
        markerConfigInfo.style = Color.parseColor("#FF5F0F");
        markerConfigInfoList.add(markerConfigInfo);

        markerCounter++;
        markerConfigInfo = new BuildingConfigInfo("楼号" + markerCounter, new LatLng(40.008415, 116.485455));
        markerConfigInfo.type = MarkerType.BUILDING_NUMBER;
        markerConfigInfo.style = Color.parseColor("#000000");
        markerConfigInfoList.add(markerConfigInfo);

        markerCounter++;
        markerConfigInfo = new BuildingConfigInfo("楼号" + markerCounter, new LatLng(40.009139, 116.486681));
        markerConfigInfo.type = MarkerType.BUILDING_NUMBER;
        markerConfigInfo.style = Color.parseColor("#000000");
        markerConfigInfoList.add(markerConfigInfo);

        markerCounter++;
        icon = BitmapDescriptorFactory.fromBitmap(NaviImageLoader.getBitmap("mtnv_icon_navi_sender"));

        markerConfigInfo = new EndPointConfigInfo(icon, "终点" + markerCounter, new LatLng(40.008584, 116.486084),
                0.5F, 0.89F);
        markerConfigInfo.type = MarkerType.END;
        markerConfigInfoList.add(markerConfigInfo);

        // Max width is applied to every item before the batch is submitted.
        for (MarkerConfigInfo item : markerConfigInfoList) {
            item.setMaxWidth(TestNavFloatUnfoldedPresenter.textMaxWidth);
        }
        buildMarkerIds(markerConfigInfoList);

        NaviViewOptions mNaviViewOptions = getViewOptions();
        // The default end point icon and name are hidden, so the debug end marker stands alone.
        setViewOptions(mNaviViewOptions.setIsShowEndPointIcon(false).setIsShowEndPointName(false));
    }

    /**
     * Returns four corners in the order north-west, north-east, south-east, south-west. The same
     * degree offset is applied to latitude and longitude, e.g. 100 m gives delta = 100 × 8.983e-6
     * / 2 ≈ 0.000449 degrees.
     */
    private List<LatLng> buildSquarePolygon(double lat, double lng, double sideMeters) {
        double delta = sideMeters * getMetersToDegrees() / 2d; // 半边

        double minLng = lng - delta;
        double maxLat = lat + delta;
        double maxLng = lng + delta;
        double minLat = lat - delta;

        List<LatLng> points = new ArrayList<>();
        points.add(new LatLng(maxLat, minLng));
        points.add(new LatLng(maxLat, maxLng));
        points.add(new LatLng(minLat, maxLng));
        points.add(new LatLng(minLat, minLng));
        return points;
    }

    @Override
    public void onNaviStop() {
        // Base stop handling runs first, then the debug set, which is gated on DebugPreSetting.
        super.onNaviStop();
        addDebugMarkers();
    }

    /**
     * Keeps the aspect ratio at markerIconSize wide, with the height truncated to an int. For
     * example, with markerIconSize 90 and a 60×80 source, scaleW = 1.5 and the height becomes 120;
     * passing true enables bilinear filtering.
     */
    public Bitmap scaleBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int wDesired = this.markerIconSize;
        float scaleW = wDesired / (float) width;
        int hDesired = (int) (height * scaleW);
        return Bitmap.createScaledBitmap(bitmap, wDesired, hDesired, true);
    }

    /**
     * Used only by buildSquarePolygon, for both the latitude and the longitude offsets.
     */
    private double getMetersToDegrees() { //与1米之间相差多少经纬度
        return 8.983152841195214e-06;
    }
}
