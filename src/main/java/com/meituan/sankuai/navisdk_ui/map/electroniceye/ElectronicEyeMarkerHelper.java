/*
 * Turns a camera group and one of its show infos into map MarkerOptions, or null when the show
 * type has no marker. A group show type yields a left or right bubble holding up to two camera
 * icons and a distance label. A single show type yields a centered icon for the first item. Icons
 * are drawn by inflating a layout and rendering it to a Bitmap. They are cached in a map the
 * caller owns, keyed by camera type, show type, side and speed limit. The show info's lowest
 * positive priority becomes the collision tag type, and the float passed as speed is the base of
 * the z-index.
 */
package com.meituan.sankuai.navisdk_ui.map.electroniceye;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.imageLoader.MNStyleManager;
import com.meituan.sankuai.navisdk.imageLoader.NaviImageLoader;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.init.NaviInit;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.ShaodwMapDelegate;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk_ui.map.collision.MarkerTag;
import com.meituan.sankuai.navisdk_ui.utils.PhoneUtils;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptorFactory;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;

import java.util.HashMap;

public class ElectronicEyeMarkerHelper {

    /**
     * Places the anchor 9 px in from one side edge and 13 px up from the bottom. For example, a
     * 180x100 icon gives sideRatio 0.05, so anchorX is 0.95 for side 1 and 0.05 otherwise, and
     * anchorY is 0.87. The offset of 2550000 keeps these bubbles above centered markers, which use
     * 1350000, when the base values are comparable.
     */
    private static MarkerOptions buildLeftRightMarkerOptions(LatLng latLng, int priorityType, float distance, int side, BitmapDescriptor descriptor) {
        float sideRatio = 9f / descriptor.getWidth();
        float anchorX = sideRatio;
        if (side == 1) {
            //左边
            anchorX = 1 - sideRatio;
        }
        return new MarkerOptions()
                .position(latLng)
                .icon(descriptor).anchor(anchorX, 1 - 13f / descriptor.getHeight())
                .flat(false)
                .clickable(false)
                .tag(MarkerTag.createWithLevel(1, side, getTagType(priorityType)))
                .zIndex(distance + 2550000);
    }

    /**
     * Inflates with a null parent and sizes the icon to 24 dp for small or 42 dp for large. The
     * icon and the text are each optional. A fontSize of 0 or less keeps the layout's own text
     * size, and callers pass -1 for icon-only badges. getView2Bitmap renders the result.
     */
    private static Bitmap createMarkerBitmap(String text, String iconUrl, String bgUrl, int fontSize, Boolean isSmall) {
        LayoutInflater inflater = LayoutInflater.from(NaviInit.getContext());
        View view = inflater.inflate(ResourceProxy.LayoutId.mtnv_layout_speed_limit_marker, null);
        TextView tv = view.findViewById(ResourceProxy.ViewId.mtnv_tv_save_time_limit_marker);
        ImageView iv = view.findViewById(ResourceProxy.ViewId.mtnv_icon);
        int size = PhoneUtils.dp2px(isSmall ? 24 : 42);
        iv.getLayoutParams().width = size;
        iv.getLayoutParams().height = size;
        iv.setBackground(MNStyleManager.getDrawableByName(bgUrl));
        if (iconUrl != null) {
            iv.setImageBitmap(NaviImageLoader.getBitmap(iconUrl));
        }
        if (text != null) {
            tv.setText(text);
            if (fontSize > 0) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
            }
        }

        return ShaodwMapDelegate.getView2Bitmap(view);
    }

    /**
     * Returns null for TYPE_EXTRA and for any unknown show type, so callers must handle a missing
     * marker. The position always comes from the group's location.
     */
    public static MarkerOptions buildMarkerOptions(ElectronicEyeShowInfo navCameraInfo, ElectronicEyeGroupInfo electronicEyeInfo, float speed, HashMap <String, Bitmap> markerBmpCache) {
        MarkerOptions markerOptions;
        switch (navCameraInfo.getShowType()) {
            case ElectronicEyeGroupInfo.TYPE_GROUP:
                //多摄像头
                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(buildGroupBitmap(markerBmpCache, navCameraInfo, electronicEyeInfo));
                markerOptions = buildLeftRightMarkerOptions(electronicEyeInfo.location, navCameraInfo.getMinPriority(), speed, navCameraInfo.getSide(), bitmapDescriptor);
                markerOptions.icon(bitmapDescriptor);
                break;
            case ElectronicEyeGroupInfo.TYPE_SINGLE:
                //单摄像头
                bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(getCameraBitmap(markerBmpCache, navCameraInfo, navCameraInfo.getItems().get(0)));
                markerOptions = buildCenteredMarkerOptions(electronicEyeInfo.location, navCameraInfo.getMinPriority(), speed, bitmapDescriptor);
                markerOptions.icon(bitmapDescriptor);
                break;
            case ElectronicEyeGroupInfo.TYPE_EXTRA:
            default:
                Statistic.newEntity().monitor(ElectronicEyeMarkerHelper.class, "buildMarkerOptions", "navCameraInfo.getShowType() not matching");
                markerOptions = null;
        }
        return markerOptions;
    }

    /**
     * Anchored at the icon's center and, unlike the side bubbles, clickable. The tag uses level 0
     * and side 0.
     */
    private static MarkerOptions buildCenteredMarkerOptions(LatLng latLng, int priorityType, float distance, BitmapDescriptor descriptor) {
        return new MarkerOptions()
                .position(latLng)
                .icon(descriptor).anchor(0.5f, 0.5f)
                .flat(false)
                .clickable(true)
                .tag(MarkerTag.createWithLevel(0, 0, getTagType(priorityType)))
                .zIndex(distance + 1350000);
    }

    /**
     * Returns null for show types other than single or group, and for a group whose side is not 1
     * or 2. The cache key joins four values; for example, type 2, single, side 0 and limit 60 give
     * "2-3-0-60". Because speedLimit is always in the key, icon-only camera types with different
     * limits get separate cache entries.
     */
    private static Bitmap getCameraBitmap(@NonNull HashMap <String, Bitmap> markerBmpCache, ElectronicEyeShowInfo navCameraInfo, ElectronicEyeItemInfo navCameraItemInfo) {
        int cameraType = navCameraItemInfo.getCameraType();
        int showType = navCameraInfo.getShowType();
        int side = navCameraInfo.getSide();
        int speedLimit = navCameraItemInfo.getSpeedLimit();
        if (showType == ElectronicEyeGroupInfo.TYPE_SINGLE || showType == ElectronicEyeGroupInfo.TYPE_GROUP) {

        } else {
            return null;
        }
        if (showType == ElectronicEyeGroupInfo.TYPE_GROUP) {
            //只有左右两侧
            if (!(side == 1 || side == 2)) {
                return null;
            }
        }
        String bmpKey = cameraType + "-" + showType + "-" + side + "-" + speedLimit;
        Bitmap bitmap = markerBmpCache.get(bmpKey);
        if (bitmap != null) {
            //使用缓存
            return bitmap;
        }
        // Single show type picks the "small" icon and background names, and group picks the bubble
        // variants.
        switch (cameraType) {
            case 1:
                bitmap = createMarkerBitmap(null,
                        showType == ElectronicEyeGroupInfo.TYPE_SINGLE ? "mtnv_marker_camera_normal_small_icon" : "mtnv_marker_camera_normal_icon",
                        showType == ElectronicEyeGroupInfo.TYPE_SINGLE ? "mtnv_marker_camera_bg_small" : "mtnv_marker_camera_bg_bubble"
                        , -1
                        , showType == ElectronicEyeGroupInfo.TYPE_SINGLE);
                break;
            case 11:
                //公交专用车道
                bitmap = createMarkerBitmap(null,
                        showType == ElectronicEyeGroupInfo.TYPE_SINGLE ? "mtnv_marker_camera_bus_small_icon" : "mtnv_marker_camera_bus_icon",
                        showType == ElectronicEyeGroupInfo.TYPE_SINGLE ? "mtnv_marker_camera_bg_small" : "mtnv_marker_camera_bg_bubble"
                        , -1
                        , showType == ElectronicEyeGroupInfo.TYPE_SINGLE);
                break;
            case 4:
                //红灯
                bitmap = createMarkerBitmap(null,
                        showType == ElectronicEyeGroupInfo.TYPE_SINGLE ? "mtnv_marker_camera_traffic_small_icon" : "mtnv_marker_camera_traffic_icon",
                        showType == ElectronicEyeGroupInfo.TYPE_SINGLE ? "mtnv_marker_camera_bg_small" : "mtnv_marker_camera_bg_bubble"
                        , -1
                        , showType == ElectronicEyeGroupInfo.TYPE_SINGLE);
                break;
            // For these types a positive limit is drawn as text on the background, for example
            // "60" at size 11 when single. A limit of 0 or less falls back to the normal camera
            // icon.
            case 2:
            case 3:
            case 48:
                //限速类 有限速值时显示限速值
                String bgUrl;
                if (showType == ElectronicEyeGroupInfo.TYPE_SINGLE) {
                    bgUrl = "mtnv_marker_camera_bg_small";
                } else {
                    bgUrl = "mtnv_marker_camera_bg_bubble";
                }
                if (speedLimit > 0) {
                    String speedLimitStr = String.valueOf(speedLimit);
                    bitmap = createMarkerBitmap(speedLimitStr, null, bgUrl
                            , getTextSize(cameraType, speedLimitStr, showType)
                            , showType == ElectronicEyeGroupInfo.TYPE_SINGLE);
                } else {
                    bitmap = createMarkerBitmap(null,
                            showType == ElectronicEyeGroupInfo.TYPE_SINGLE ? "mtnv_marker_camera_normal_small_icon" : "mtnv_marker_camera_normal_icon",
                            bgUrl
                            , -1
                            , showType == ElectronicEyeGroupInfo.TYPE_SINGLE);
                }
                break;
            // These cases draw a fixed text label with no icon. Case 16 uses the forbid background
            // names instead of the usual ones.
            case 12:
                //应急
                bitmap = createMarkerBitmap("应急", null,
                        showType == ElectronicEyeGroupInfo.TYPE_SINGLE ? "mtnv_marker_camera_bg_small" : "mtnv_marker_camera_bg_bubble"
                        , getTextSize(cameraType, "应急", showType)
                        , showType == ElectronicEyeGroupInfo.TYPE_SINGLE);
                break;
            case 16:
                //压线
                bitmap = createMarkerBitmap("压线", null,
                        showType == ElectronicEyeGroupInfo.TYPE_SINGLE ? "mtnv_marker_camera_bg_forbid_small" : "mtnv_marker_camera_bg_forbit_bubble"
                        , getTextSize(cameraType, "压线", showType)
                        , showType == ElectronicEyeGroupInfo.TYPE_SINGLE);
                break;
            case 14:
                //斑马线
                bitmap = createMarkerBitmap(null,
                        showType == ElectronicEyeGroupInfo.TYPE_SINGLE ? "mtnv_marker_camera_people_small_icon" : "mtnv_marker_camera_people_icon",
                        showType == ElectronicEyeGroupInfo.TYPE_SINGLE ? "mtnv_marker_camera_bg_small" : "mtnv_marker_camera_bg_bubble"
                        , -1
                        , showType == ElectronicEyeGroupInfo.TYPE_SINGLE);
                break;
            // An unknown camera type is reported and drawn with the normal camera icon, so a
            // bitmap is still produced and cached.
            default:
                Statistic.newEntity().monitor(ElectronicEyeMarkerHelper.class, "getCameraBmp", "cameraType not matching");
                bitmap = createMarkerBitmap(null,
                        showType == ElectronicEyeGroupInfo.TYPE_SINGLE ? "mtnv_marker_camera_normal_small_icon" : "mtnv_marker_camera_normal_icon",
                        showType == ElectronicEyeGroupInfo.TYPE_SINGLE ? "mtnv_marker_camera_bg_small" : "mtnv_marker_camera_bg_bubble"
                        , -1
                        , showType == ElectronicEyeGroupInfo.TYPE_SINGLE);
                break;
        }
        // Whatever was built is cached under the key, so later calls with the same four values
        // reuse it.
        markerBmpCache.put(bmpKey, bitmap);
        return bitmap;
    }

    /**
     * Traced values: 11 gives round(13.5)=14, then 10. 12 gives round(14.5)=15, then 15. 17 gives
     * round(19.5)=20, then 20. At 1000 or more the value goes to hundreds, is rounded, and is
     * shown in kilometres with at most one decimal. For example, 1234 becomes 1235, then 12.35,
     * then 12, then "1.2". 2040 becomes 20.4, then 20, then "2". Below 1000 the result is in
     * metres with a minimum of 5; for example, 0 gives round(2.5)=3, then 0, then "5".
     */
    private static Pair <String, String> formatDistance(float value) {
        //四舍五入 并且取到5的倍数 1000以上使用公里做单位
        long distance = Math.round(value + 2.5);
        distance = distance / 5 * 5;
        String number;
        String distanceUnit = "公里";
        if (distance >= 1000) {
            float tenDistance = distance / 100f;
            if (Math.round(tenDistance) / 10f % 1 == 0) {
                number = String.format("%d", (int) (Math.round(tenDistance) / 10f));
            } else {
                number = String.format("%.1f", (float) Math.round(tenDistance) / 10);
            }
        } else {
            number = String.format("%d", distance >= 5 ? distance : 5);
            distanceUnit = "米";
        }
        return new Pair <>(number, distanceUnit);
    }

    /**
     * Every span covers only the unit, so the number keeps its full size and style. For example,
     * "1.2" plus a two-character unit spans indices 3 to 5.
     */
    private static SpannableStringBuilder buildDistanceSpan(String number, String unit) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(number);
        spannableStringBuilder.append(unit);
        spannableStringBuilder.setSpan(new RelativeSizeSpan(0.7f), number.length(), number.length() + unit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.NORMAL), number.length(), number.length() + unit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new CenterVerticalSpan(), number.length(), number.length() + unit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    public static SpannableStringBuilder getDistanceText(float value) {
        Pair <String, String> distanceInfo = formatDistance(value);
        return buildDistanceSpan(distanceInfo.first, distanceInfo.second);
    }

    /**
     * Side 1 picks the left layout and background, and any other side picks the right ones. Only
     * the first two items are drawn, and the second image is hidden when there is no second item.
     * The icons come from the cache, but the bubble itself is rebuilt on every call. The label
     * uses the group's distance, not the speed argument.
     */
    private static Bitmap buildGroupBitmap(@NonNull HashMap <String, Bitmap> makerBmpCache, ElectronicEyeShowInfo cameraShowInfo
            , ElectronicEyeGroupInfo electronicEyeInfo) {
        //左右气泡
        boolean isLeft = cameraShowInfo.getSide() == 1;
        int layoutId = isLeft ? ResourceProxy.LayoutId.mtnv_layout_camera_single_marker_left : ResourceProxy.LayoutId.mtnv_layout_camera_single_marker_right;
        LayoutInflater inflater = LayoutInflater.from(NaviInit.getContext());
        View view = inflater.inflate(layoutId, null);
        view.setBackground(MNStyleManager.getDrawableByName(isLeft ? "mtnv_marker_camera_left" : "mtnv_marker_camera_right"));
        ImageView iv = view.findViewById(ResourceProxy.ViewId.image_icon1);
        ImageView iv2 = view.findViewById(ResourceProxy.ViewId.image_icon2);
        ElectronicEyeItemInfo electronicEyeItemInfo1 = ListUtils.getListElement(cameraShowInfo.getItems(), 0);
        ElectronicEyeItemInfo electronicEyeItemInfo2 = ListUtils.getListElement(cameraShowInfo.getItems(), 1);
        Bitmap bitmap1 = getCameraBitmap(makerBmpCache, cameraShowInfo, electronicEyeItemInfo1);
        iv.setImageBitmap(bitmap1);
        if (electronicEyeItemInfo2 != null) {
            Bitmap bitmap2 = getCameraBitmap(makerBmpCache, cameraShowInfo, electronicEyeItemInfo2);
            iv2.setImageBitmap(bitmap2);
        }
        iv2.setVisibility(electronicEyeItemInfo2 == null ? View.GONE : View.VISIBLE);
        TextView tv = view.findViewById(ResourceProxy.ViewId.text_title);
        tv.setText(getDistanceText(electronicEyeInfo.distance));
        return ShaodwMapDelegate.getView2Bitmap(view);
    }

    /**
     * The mapping is inverted, so priority 1 gives tag type 4 and priority 3 gives 2. Any other
     * value, including the -1 that getMinPriority returns when no item has a positive priority,
     * gives -1.
     */
    private static int getTagType(int priorityType) {
        int tagType;
        switch (priorityType) {
            case 1:
                tagType = 4;
                break;
            case 2:
                tagType = 3;
                break;
            case 3:
                tagType = 2;
                break;
            default:
                tagType = -1;
                break;
        }
        return tagType;
    }

    /**
     * The size depends only on the camera type and the show type. Types 2 and 3 get 18 in a group
     * bubble and 11 when single; others get 14 and 9.
     */
    private static int getTextSize(int cameraType, String speedLimitText, int showType) {
        int size;
        if (isMidCameraType(cameraType)) {
            size = (showType == ElectronicEyeGroupInfo.TYPE_GROUP ? 18 : 11);
        } else {
            size = (showType == ElectronicEyeGroupInfo.TYPE_GROUP ? 14 : 9);
        }
        return size;
    }

    private static boolean isMidCameraType(int cameraType) {
        //这两类标牌字体大一点
        return cameraType == 2 || cameraType == 3;
    }

    /**
     * Shifts the baseline by half of (text size minus font height, bottom minus top). For example,
     * a 20 px size with a 24 px font height gives -2, and a negative shift raises the glyphs.
     * Applying it in both measure and draw keeps the measured line the same as what is drawn.
     */
    private static class CenterVerticalSpan extends MetricAffectingSpan {

        private int computeBaselineShift(TextPaint tp) {
            return (int) ((tp.getTextSize() - (tp.getFontMetricsInt().bottom - tp.getFontMetricsInt().top)) / 2);
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            tp.baselineShift += computeBaselineShift(tp);
        }

        @Override
        public void updateMeasureState(@NonNull TextPaint tp) {
            tp.baselineShift += computeBaselineShift(tp);
        }
    }
}
