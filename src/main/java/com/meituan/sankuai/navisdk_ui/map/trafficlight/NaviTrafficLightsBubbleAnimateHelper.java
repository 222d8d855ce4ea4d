/*
 * Builds the traffic-light countdown bubble on a map marker. updateBubble sizes the bubble's two
 * image layers by light style, then chooses an animation by animate style and installs it on the
 * marker. The revolving and flashing animations work by changing the same bubble view's images or
 * alpha again and again and snapshotting the view with BitmapDescriptorFactory.fromView, so
 * building them also changes the view that was passed in. The resource-name helpers turn light
 * color and arrow direction codes into drawable names, where an empty string means no match and
 * causes the animation to be skipped. After each update the resulting showing flag is posted to
 * the agent's whiteboard.
 */
package com.meituan.sankuai.navisdk_ui.map.trafficlight;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.sankuai.navisdk.api.inside.model.TrafficLightCountdownInfo;
import com.meituan.sankuai.navisdk.imageLoader.NaviImageLoader;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.shild.IAgent;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.utils.BitMapConsants;
import com.meituan.sankuai.navisdk_ui.utils.BitmapUtils;
import com.meituan.sankuai.navisdk_ui.utils.PhoneUtils;
import com.meituan.sankuai.navisdk_ui.utils.UIAbbr;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptorFactory;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.mapsdk.maps.model.animation.AlphaAnimation;
import com.sankuai.meituan.mapsdk.maps.model.animation.FrameAnimation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every member is static; all state lives in the view, marker and info object that callers pass
 * in.
 */
public class NaviTrafficLightsBubbleAnimateHelper {
    /**
     * Color codes 201, 202 and 203 map to the red, yellow and green background drawables. Any
     * other code gives an empty name, which makes updateBubble skip the flashing animation.
     */
    private static String getBackgroundResName(int lightColor) {
        String resName;
        switch (lightColor) {
            case 201:
                resName = "mtnv_icon_traffic_red_light_background";
                break;
            case 202:
                resName = BitMapConsants.MTNV_ICON_TRAFFIC_YELLOW_LIGHT_BACKGROUND;
                break;
            case 203:
                resName = "mtnv_icon_traffic_green_light_background";
                break;
            default:
                resName = "";
                break;
        }
        return resName;
    }

    /**
     * Direction 502 selects the turn-around arrow of the same color and every other direction the
     * plain arrow. Colors outside 201–203 have no case and return the initial empty name.
     */
    private static String getArrowImageName(@NonNull TrafficLightCountdownInfo lightCountdownInfo) {
        String resName = "";
        switch (lightCountdownInfo.getLightColor()) {
            case 201:
                if (lightCountdownInfo.getArrowDirection() == 502) {
                    resName = "mtnv_icon_traffic_turn_around_red_arraw";
                } else {
                    resName = BitMapConsants.MTNV_ICON_TRAFFIC_RED_ARRAW;
                }
                break;
            case 202:
                if (lightCountdownInfo.getArrowDirection() == 502) {
                    resName = BitMapConsants.MTNV_ICON_TRAFFIC_TURN_AROUND_YELLOW_ARRAW;
                } else {
                    resName = BitMapConsants.MTNV_ICON_TRAFFIC_YELLOW_ARAW;
                }
                break;
            case 203:
                if (lightCountdownInfo.getArrowDirection() == 502) {
                    resName = BitMapConsants.MTNV_ICON_TRAFFIC_TURN_AROUND_GREEN_ARRAW;
                } else {
                    resName = "mtnv_icon_traffic_green_arraw";
                }
                break;
        }
        return resName;
    }

    /**
     * Uses the same color mapping as getArrowImageName but ignores the direction, so the revolving
     * animation always starts from the plain arrow and rotates it itself for 503 and 504.
     */
    private static String getArrowResName(@NonNull TrafficLightCountdownInfo lightCountdownInfo) {
        String resName;
        switch (lightCountdownInfo.getLightColor()) {
            case 201:
                resName = BitMapConsants.MTNV_ICON_TRAFFIC_RED_ARRAW;
                break;
            case 202:
                resName = BitMapConsants.MTNV_ICON_TRAFFIC_YELLOW_ARAW;
                break;
            case 203:
                resName = "mtnv_icon_traffic_green_arraw";
                break;
            default:
                resName = "";
                break;
        }
        return resName;
    }

    /**
     * The ring is the container both in the revolving frames and in the small-style (101) flashing
     * animation.
     */
    private static String getRingResName(int lightColor) {
        String resName;
        switch (lightColor) {
            case 201:
                resName = "mtnv_icon_traffic_red_ring";
                break;
            case 202:
                resName = BitMapConsants.MTNV_ICON_TRAFFIC_YELLOW_RING;
                break;
            case 203:
                resName = "mtnv_icon_traffic_green_ring";
                break;
            default:
                resName = "";
                break;
        }
        return resName;
    }

    /**
     * Paired with getBackgroundResName for the big style (102) in the flashing animation.
     */
    private static String getForegroundResName(int lightColor) {
        String resName;
        switch (lightColor) {
            case 201:
                resName = "mtnv_icon_traffic_red_light_foreground";
                break;
            case 202:
                resName = BitMapConsants.MTNV_ICON_TRAFFIC_YELLOW_LIGHT_FOREGROUND;
                break;
            case 203:
                resName = "mtnv_icon_traffic_green_light_foreground";
                break;
            default:
                resName = "";
                break;
        }
        return resName;
    }

    /**
     * Returns without changing anything when the marker or view is null, when icon style is 702,
     * when either image view is missing, or when either layout params object is not a
     * MarginLayoutParams. It may also overwrite the info's animate style, so callers can see 402
     * afterwards.
     */
    public static void updateBubble(@NonNull TrafficLightCountdownInfo lightCountdownInfo, Marker trafficLightMarker, View trafficLightView, @NonNull IAgent agent) {
        if (trafficLightMarker == null || trafficLightView == null) {
            return;
        }

        if (lightCountdownInfo.getIconStyle() == 702) {
            return;
        }

        //图片设置
        ImageView ivBackground = trafficLightView.findViewById(ResourceProxy.ViewId.image_background);
        ImageView ivForeground = trafficLightView.findViewById(ResourceProxy.ViewId.image_foreground);
        if (ivBackground == null || ivForeground == null) {
            return;
        }
        ViewGroup.MarginLayoutParams foregroundLayoutParams = TypeUtil.castOrNull(ivForeground.getLayoutParams(), ViewGroup.MarginLayoutParams.class);
        ViewGroup.MarginLayoutParams backgroundLayoutParams = TypeUtil.castOrNull(ivBackground.getLayoutParams(), ViewGroup.MarginLayoutParams.class);
        if (foregroundLayoutParams == null || backgroundLayoutParams == null) {
            return;
        }
        // -1 means no size was chosen, so for light styles other than 101 and 102 the existing
        // layout params are kept.
        int margin = -1;
        int imageSize = -1;
        switch (lightCountdownInfo.getLightStyle()) {
            case 101:
                margin = PhoneUtils.dp2px(UIAbbr.getBusinessConfig().mt_navi_ui_traffic_light_countdown_view_bubble_icon_small_margin);
                imageSize = PhoneUtils.dp2px(UIAbbr.getBusinessConfig().mt_navi_ui_traffic_light_countdown_view_bubble_icon_small_size);
                break;
            case 102:
                margin = PhoneUtils.dp2px(UIAbbr.getBusinessConfig().mt_navi_ui_traffic_light_countdown_view_bubble_icon_big_margin);
                imageSize = PhoneUtils.dp2px(UIAbbr.getBusinessConfig().mt_navi_ui_traffic_light_countdown_view_bubble_icon_big_size);
                break;
            default:
                break;
        }
        // Both layers get the same margins and square size so they stack exactly; the right margin
        // is left untouched.
        if (margin != -1 && imageSize != -1) {
            foregroundLayoutParams.leftMargin = margin;
            foregroundLayoutParams.topMargin = margin;
            foregroundLayoutParams.bottomMargin = margin;
            foregroundLayoutParams.height = imageSize;
            foregroundLayoutParams.width = imageSize;
            ivForeground.setLayoutParams(foregroundLayoutParams);
            backgroundLayoutParams.leftMargin = margin;
            backgroundLayoutParams.topMargin = margin;
            backgroundLayoutParams.bottomMargin = margin;
            backgroundLayoutParams.height = imageSize;
            backgroundLayoutParams.width = imageSize;
            ivBackground.setLayoutParams(backgroundLayoutParams);
        }

        // Animations are turned off by rewriting the info's style to 402. That selects the static
        // branch below and also makes isBubbleShowing report false.
        if (!UIAbbr.getBusinessConfig().mt_navi_ui_traffic_light_countdown_bubble_animation_enable) {
            lightCountdownInfo.setAnimateStyle(402);
        }
        switch (lightCountdownInfo.getAnimateStyle()) {
            case 400:
            case 402:
                // A 1→1 alpha animation replaces any running revolving or flashing animation while
                // keeping the bubble fully opaque.
                trafficLightMarker.setAnimation(new AlphaAnimation(1.0f, 1.0f));
                break;
            case 401: {
                String arrowResName = getArrowResName(lightCountdownInfo);
                String ringResName = getRingResName(lightCountdownInfo.getLightColor());
                // Only direction 501 builds a vertical strip; every other direction, 503 and 504
                // included, builds a horizontal one.
                boolean isLeftTurn = lightCountdownInfo.getArrowDirection() != 501;
                // If either name is empty, the marker keeps whatever animation it already had.
                if (!TextUtils.isEmpty(arrowResName) && !TextUtils.isEmpty(ringResName)) {
                    FrameAnimation frameAnimation = createRevolvingAnimation(trafficLightView, arrowResName, ringResName, lightCountdownInfo.getArrowDirection(), isLeftTurn);
                    trafficLightMarker.setAnimation(frameAnimation);
                }
                break;
            }
            case 403: {
                String fContentRes = "";
                String fContainerRes = "";
                switch (lightCountdownInfo.getLightStyle()) {
                    case 101:
                        fContentRes = getArrowImageName(lightCountdownInfo);
                        fContainerRes = getRingResName(lightCountdownInfo.getLightColor());
                        break;
                    case 102:
                        fContentRes = getForegroundResName(lightCountdownInfo.getLightColor());
                        fContainerRes = getBackgroundResName(lightCountdownInfo.getLightColor());
                        break;
                    default:
                        break;
                }
                // The small style fades the arrow over a steady ring, while the big style fades
                // the background behind a steady foreground.
                boolean isForeAlpha = lightCountdownInfo.getLightStyle() == 101;
                if (!TextUtils.isEmpty(fContentRes) && !TextUtils.isEmpty(fContainerRes)) {
                    FrameAnimation frameAnimation = createFlashingAnimation(trafficLightView, fContentRes, fContainerRes, isForeAlpha);
                    trafficLightMarker.setAnimation(frameAnimation);
                }
                break;
            }
        }
        // Runs on every path past the early returns, so the whiteboard reflects the style just
        // applied.
        postAnimateStateChange(agent, lightCountdownInfo, trafficLightMarker);
    }

    private static Pair<String, Boolean> buildStateChangeItem(@Nullable TrafficLightCountdownInfo lightCountdownInfo, Marker trafficLightMarker) {
        return new Pair<>("traffic_light", isBubbleShowing(lightCountdownInfo, trafficLightMarker));
    }

    /**
     * True only for animate styles above 400 other than 402, so 401 and 403 both count, and only
     * on a non-null, visible marker. Null info gives false.
     */
    public static boolean isBubbleShowing(@Nullable TrafficLightCountdownInfo lightCountdownInfo, Marker trafficLightMarker) {
        return lightCountdownInfo != null && lightCountdownInfo.getAnimateStyle() > 400 &&
                lightCountdownInfo.getAnimateStyle() != 402 && trafficLightMarker != null && trafficLightMarker.isVisible();
    }

    /**
     * The flag is computed from the marker's visibility at the moment of this call.
     */
    public static void postAnimateStateChange(@NonNull IAgent agent, @Nullable TrafficLightCountdownInfo lightCountdownInfo, Marker trafficLightMarker) {
        agent.getWhiteboard().put("animate_item_state_change", buildStateChangeItem(lightCountdownInfo, trafficLightMarker));
    }

    /**
     * Builds a looping frame animation in which two copies of the arrow scroll through a circular
     * hole in the ring. Returns null when either image view is missing. The bubble view is left
     * showing the last frame.
     */
    private static FrameAnimation createRevolvingAnimation(@NonNull View view, String arrowResName, String ringResName, int arrowDirection, boolean isLeftTurn) {
        ImageView ivBackground = view.findViewById(ResourceProxy.ViewId.image_background);
        ImageView ivForeground = view.findViewById(ResourceProxy.ViewId.image_foreground);
        if (ivBackground == null || ivForeground == null) {
            return null;
        }

        int duration = UIAbbr.getBusinessConfig().mt_navi_ui_traffic_light_countdown_animate_revolving_duration;
        // Frames come from duration divided by a per-frame time of 1000/flame_count ms. For
        // example, flame_count 30 gives about 33.3 ms per frame, so a 1000 ms duration yields 30
        // frames.
        int frameCount = (int) (duration / (1 / (UIAbbr.getBusinessConfig().mt_navi_ui_traffic_light_countdown_animate_flame_count * 1.0f) * 1000));

        BitmapDescriptor[] imageArray = new BitmapDescriptor[frameCount];
        Bitmap bitmapArrow = BitmapUtils.loadMutableBitmap(UIAbbr.getAppContext(), arrowResName);
        // In Android's coordinate system positive degrees rotate clockwise, so 503 turns the arrow
        // a quarter turn counterclockwise and 504 a quarter turn clockwise.
        if (arrowDirection == 503) {
            bitmapArrow = rotateBitmap(bitmapArrow, -90);
        } else if (arrowDirection == 504) {
            bitmapArrow = rotateBitmap(bitmapArrow, 90);
        }
        for (int i = 0; i < frameCount; ++i) {
            // The ring is reloaded every frame because the canvas below draws into it, and a
            // reused ring would still hold the previous frame's arrows.
            Bitmap bitmapRing = BitmapUtils.loadMutableBitmap(UIAbbr.getAppContext(), ringResName);
            int width = bitmapArrow.getWidth();
            // The strip is two arrows long in the scroll direction. A 40×40 arrow gives an 80×40
            // strip with copies at x=0 and x=40, or for direction 501 a 40×80 strip with copies at
            // y=0 and y=40.
            if (isLeftTurn) {
                width *= 2;
            }
            int height = bitmapArrow.getHeight();
            if (!isLeftTurn) {
                height *= 2;
            }
            Bitmap bitmapFinal = Bitmap.createBitmap(width, height, bitmapArrow.getConfig());
            Canvas canvasFinal = new Canvas(bitmapFinal);
            canvasFinal.drawBitmap(bitmapArrow, 0, 0, null);
            canvasFinal.drawBitmap(bitmapArrow, isLeftTurn ? bitmapArrow.getWidth() : 0, isLeftTurn ? 0 : bitmapArrow.getHeight(), null);
            Canvas canvasRing = new Canvas(bitmapRing);
            Path path = new Path();
            path.addCircle(bitmapRing.getWidth() / 2.0f, bitmapRing.getHeight() / 2.0f, UIAbbr.getBusinessConfig().mt_navi_ui_traffic_light_countdown_animate_inner_circle_radius, Path.Direction.CW);
            // Clipping to the configured inner radius keeps the scrolling arrows inside the ring's
            // hole.
            canvasRing.clipPath(path);
            Rect rectSrcTmp = new Rect(0, 0, bitmapFinal.getWidth(), bitmapFinal.getHeight());
            // With frameCount 30 and move_ratio 0.5, percent is i/15. It reaches 1 at i=15 and is
            // capped there, so the movement finishes halfway through and the remaining frames hold
            // the end position.
            float percent = i / ((float) frameCount * UIAbbr.getBusinessConfig().mt_navi_ui_traffic_light_countdown_animate_revolving_move_ratio);
            percent = Math.min(percent, 1.0f);
            percent = getBezierInterpolation(UIAbbr.getBusinessConfig().mt_navi_ui_traffic_light_countdown_animate_bezier_revolving_x1,
                    UIAbbr.getBusinessConfig().mt_navi_ui_traffic_light_countdown_animate_bezier_revolving_y1,
                    UIAbbr.getBusinessConfig().mt_navi_ui_traffic_light_countdown_animate_bezier_revolving_x2,
                    UIAbbr.getBusinessConfig().mt_navi_ui_traffic_light_countdown_animate_bezier_revolving_y2,
                    percent);
            // The source window is one strip long and is offset by up to half the strip. For 501
            // it slides down by percent·H/2, for 503 it slides right by percent·W/2, and for 504
            // it moves left from W/2 to 0. For example, an 80-wide strip under 504 at percent 0.5
            // gives startX 20 and endX 100. Other directions leave all four bounds at zero.
            int startX = 0, startY = 0;
            int endX = 0, endY = 0;
            switch (arrowDirection) {
                case 501:
                    startY += bitmapFinal.getHeight() / 2 * percent;
                    endX = bitmapFinal.getWidth();
                    endY = (int) (bitmapFinal.getHeight() / 2 * percent) + bitmapFinal.getHeight();
                    break;
                case 503:
                    startX += bitmapFinal.getWidth() / 2 * percent;
                    endX = (int) (bitmapFinal.getWidth() / 2 * percent) + bitmapFinal.getWidth();
                    endY = bitmapFinal.getHeight();
                    break;
                case 504:
                    startX = (int) (bitmapFinal.getWidth() / 2 - bitmapFinal.getWidth() / 2 * percent);
                    endX = (int) (bitmapFinal.getWidth() + bitmapFinal.getWidth() / 2 - bitmapFinal.getWidth() / 2 * percent);
                    endY = bitmapFinal.getHeight();
                    break;
            }
            Rect rectFinal = new Rect(startX, startY, endX, endY);
            // The window is stretched over the strip's full size at the ring's origin and then
            // trimmed by the circular clip.
            canvasRing.drawBitmap(bitmapFinal, rectFinal, rectSrcTmp, null);
            // The view must hold this frame's images before fromView snapshots it. The foreground
            // is cleared so that only the ring and its arrows are captured.
            ivBackground.setImageBitmap(bitmapRing);
            ivForeground.setImageResource(0);
            imageArray[i] = BitmapDescriptorFactory.fromView(view);
        }
        FrameAnimation frameAnimation = new FrameAnimation(imageArray);
        frameAnimation.setDuration(duration);
        frameAnimation.setRepeatCount(-1);
        return frameAnimation;
    }

    /**
     * Steps one layer's alpha along an eased curve and snapshots the view at each step, then
     * mirrors the frames so the fade goes out and back. Returns null if either image view is
     * missing. The view keeps the last alpha that was set.
     */
    private static FrameAnimation createFlashingAnimation(@NonNull View view, String fContentRes, String fContainerRes, boolean isForeAlpha) {
        ImageView ivForeground = view.findViewById(ResourceProxy.ViewId.image_foreground);
        ImageView ivBackground = view.findViewById(ResourceProxy.ViewId.image_background);
        if (ivForeground == null || ivBackground == null) {
            return null;
        }
        ivForeground.setImageBitmap(NaviImageLoader.getBitmap(fContentRes));
        ivBackground.setImageBitmap(NaviImageLoader.getBitmap(fContainerRes));

        int duration = UIAbbr.getBusinessConfig().mt_navi_ui_traffic_light_countdown_animate_flashing_duration;
        int frameCount = (int) (duration / (1 / (UIAbbr.getBusinessConfig().mt_navi_ui_traffic_light_countdown_animate_flame_count * 1.0f) * 1000));

        List<BitmapDescriptor> imageArray = new ArrayList<>();
        for (int i = 0; i < frameCount; ++i) {
            float alpha = getBezierInterpolation(UIAbbr.getBusinessConfig().mt_navi_ui_traffic_light_countdown_animate_bezier_flashing_x1,
                    UIAbbr.getBusinessConfig().mt_navi_ui_traffic_light_countdown_animate_bezier_flashing_y1,
                    UIAbbr.getBusinessConfig().mt_navi_ui_traffic_light_countdown_animate_bezier_flashing_x2,
                    UIAbbr.getBusinessConfig().mt_navi_ui_traffic_light_countdown_animate_bezier_flashing_y2,
                    i / (float) (frameCount));//0 ~ 1
            // Remaps the eased value into a range starting at min_alpha. With min_alpha 0.3,
            // maxScale is 1/0.7, so eased 0 gives 0.3 and eased 1 gives 1.0.
            float min_alpha = UIAbbr.getBusinessConfig().mt_navi_ui_traffic_light_countdown_animate_min_alpha;
            float maxScale = 1 / (1 - min_alpha);
            alpha = alpha / maxScale + min_alpha;

            if (isForeAlpha) {
                ivForeground.setAlpha(alpha);
            } else {
                ivBackground.setAlpha(alpha);
            }
            imageArray.add(BitmapDescriptorFactory.fromView(view));
        }
        // Appends the inner frames reversed so the loop runs forward and back without repeating
        // its end points; frames 0..4 become 0,1,2,3,4,3,2,1. This needs at least two frames,
        // because with fewer the remove calls throw IndexOutOfBoundsException.
        List<BitmapDescriptor> reversedList = new ArrayList<>(imageArray);
        reversedList.remove(0);
        reversedList.remove(reversedList.size() - 1);
        Collections.reverse(reversedList);
        imageArray.addAll(reversedList);
        FrameAnimation frameAnimation = new FrameAnimation(imageArray.toArray(new BitmapDescriptor[imageArray.size()]));
        frameAnimation.setDuration(UIAbbr.getBusinessConfig().mt_navi_ui_traffic_light_countdown_animate_flashing_duration);
        frameAnimation.setRepeatCount(-1);
        return frameAnimation;
    }

    /**
     * 三次贝塞尔曲线 (0,0)-(x1,y1)-(x2,y2)-(1,1) 在 x 处的插值.
     * 一元三次方程B(t)=P0(1-t)^3+3P1t(1-t)^2+3P2t^2(1-t)+P3t^3
     */
    private static float getBezierInterpolation(float x1, float y1, float x2, float y2, float x) {
        // Callers pass x in 0..1. A new Path and PathInterpolator are built on every call.
        // PathInterpolator rejects a curve whose x runs backwards, so the configured x1 and x2
        // must keep the curve a function of x.
        Path path = new Path();
        path.moveTo(0, 0);
        path.cubicTo(x1, y1, x2, y2, 1, 1);
        PathInterpolator interpolator = new PathInterpolator(path);
        return interpolator.getInterpolation(x);
    }

    /**
     * Rotates about the origin through a Matrix, and the caller replaces its own reference with
     * the bitmap returned by BitmapUtils.transformBitmap.
     */
    private static Bitmap rotateBitmap(Bitmap src, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return BitmapUtils.transformBitmap(src, matrix);
    }
}
