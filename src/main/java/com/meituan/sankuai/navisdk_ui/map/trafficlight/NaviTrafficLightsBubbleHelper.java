/*
 * Turns a TrafficLightCountdownInfo into map-marker artwork for traffic-light countdown bubbles.
 * buildMarkerDescriptor and buildPositions create two candidate positions, order 1 and order 2.
 * Each holds a bubble bitmap rendered from an inflated layout and, under the extra markerNameKey,
 * a second position for a name label whose offsets come from the bubble's measured size. The
 * info's light style, light color, text style, icon style and arrow direction codes pick sizes,
 * icons, text, colors and widths through switch lookups; unknown codes fall back to empty strings,
 * zero or skipped steps. Config values come from UIAbbr.getBusinessConfig() in dp and are
 * converted with PhoneUtils before layout, and the two MarkerOptions builders turn a bitmap or a
 * position into a non-clickable, non-flat marker.
 */
package com.meituan.sankuai.navisdk_ui.map.trafficlight;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.model.TrafficLightCountdownInfo;
import com.meituan.sankuai.navisdk.imageLoader.MNStyleManager;
import com.meituan.sankuai.navisdk.imageLoader.NaviImageLoader;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.place.ui.TrafficLightBubbleOutlineText;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.map.collision.NaviMarkerDescriptor;
import com.meituan.sankuai.navisdk_ui.utils.BitMapConsants;
import com.meituan.sankuai.navisdk_ui.utils.PhoneUtils;
import com.meituan.sankuai.navisdk_ui.utils.UIAbbr;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptorFactory;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class NaviTrafficLightsBubbleHelper {

    /**
     * Extra key for the inflated bubble View, kept on each bubble Position next to the bitmap
     * rendered from it.
     */
    public static final String viewKey = "view";
    /**
     * Extra key for the name-label Position attached to each bubble Position; the value is null
     * when the icon style is 702 or the name view cannot be rendered.
     */
    public static final String markerNameKey = "marker_name";

    /**
     * Maps a light color code to a sub-traffic ring icon name: 201, 202 and 203 each give one
     * BitMapConsants constant, and any other code gives an empty string, which
     * applyAdaptationIcons checks by length before use.
     */
    private static String getArrowIcon(int colorType) {
        String arrowIcon = "";
        switch (colorType) {
            case 201:
                arrowIcon = BitMapConsants.MTNV_ICON_SUB_TRAFFIC_RED_RING;
                break;
            case 202:
                arrowIcon = BitMapConsants.MTNV_ICON_SUB_TRAFFIC_YELLOW_RING;
                break;
            case 203:
                arrowIcon = BitMapConsants.MTNV_ICON_SUB_TRAFFIC_GREEN_RING;
                break;
        }
        return arrowIcon;
    }

    /**
     * Styles a text view from the info: draw type from the text style, text and outline colors,
     * outline width from config dp converted to px, size in dip, then the text itself. Used for
     * both the countdown text inside a bubble and the name label.
     */
    private static void applyBubbleTextStyle(@NonNull TrafficLightCountdownInfo countdownInfo,
                                             TrafficLightBubbleOutlineText textView) {
        if (countdownInfo != null) {
            textView.setDrawTextType(countdownInfo.getTextStyle());
        }
        textView.setTextColor(getBubbleTextColor(countdownInfo));
        textView.setOutlineColor(getBubbleOutlineColor(countdownInfo));
        textView.setOutlineWidth(PhoneUtils.dp2px(UIAbbr.getBusinessConfig()
                .mt_navi_ui_traffic_light_countdown_view_bubble_text_stroke_size));
        // Because the unit is dip, getBubbleTextSize returns the config dp value directly; its 0
        // result for text styles other than 302, 303 and 304 gives zero-size text.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getBubbleTextSize(countdownInfo));
        textView.setText(getBubbleText(countdownInfo));
    }

    /**
     * Sizes and fills the two icon views of a bubble whose icon style is 701. Light style 101 uses
     * the small size and margin, 102 the big ones; any other light style skips both the layout
     * step and the icon step. If either view or its layout params is missing or not
     * MarginLayoutParams, the method returns before any icon is set.
     */
    private static void bindBubbleIcons(@NonNull TrafficLightCountdownInfo countdownInfo, View bubbleView) {
        ImageView foregroundView = bubbleView.findViewById(ResourceProxy.ViewId.image_foreground);
        ImageView backgroundView = bubbleView.findViewById(ResourceProxy.ViewId.image_background);
        String backgroundIcon = null;
        String foregroundIcon = null;
        float imageBackgroundSize = -1;
        switch (countdownInfo.getLightStyle()) {
            case 101:
                imageBackgroundSize = UIAbbr.getBusinessConfig().mt_navi_ui_traffic_light_countdown_view_bubble_icon_small_size;
                break;
            case 102:
                imageBackgroundSize = UIAbbr.getBusinessConfig().mt_navi_ui_traffic_light_countdown_view_bubble_icon_big_size;
                break;
        }
        // -1 marks an unmatched light style; the config size is read here only to detect that
        // case, and the px values are computed again below.
        if (imageBackgroundSize != -1) {
            if (backgroundView == null || foregroundView == null) {
                return;
            }
            ViewGroup.MarginLayoutParams foregroundLayoutParams = TypeUtil.castOrNull(foregroundView.getLayoutParams(), ViewGroup.MarginLayoutParams.class);
            ViewGroup.MarginLayoutParams backgroundLayoutParams = TypeUtil.castOrNull(backgroundView.getLayoutParams(), ViewGroup.MarginLayoutParams.class);
            if (foregroundLayoutParams == null || backgroundLayoutParams == null) {
                return;
            }
            int imageBackgroundMargin = -1;
            int iconSize = -1;
            switch (countdownInfo.getLightStyle()) {
                case 101:
                    imageBackgroundMargin = PhoneUtils.dp2px(UIAbbr.getBusinessConfig().mt_navi_ui_traffic_light_countdown_view_bubble_icon_small_margin);
                    iconSize = PhoneUtils.dp2px(UIAbbr.getBusinessConfig().mt_navi_ui_traffic_light_countdown_view_bubble_icon_small_size);
                    break;
                case 102:
                    imageBackgroundMargin = PhoneUtils.dp2px(UIAbbr.getBusinessConfig().mt_navi_ui_traffic_light_countdown_view_bubble_icon_big_margin);
                    iconSize = PhoneUtils.dp2px(UIAbbr.getBusinessConfig().mt_navi_ui_traffic_light_countdown_view_bubble_icon_big_size);
                    break;
            }
            // Reached only for style 101 or 102, and both cases set these two values, so each icon
            // becomes a square of the converted size with the converted margin.
            if (imageBackgroundMargin != -1 && iconSize != -1) {
                applyIconLayout(foregroundLayoutParams, imageBackgroundMargin, iconSize);
                foregroundView.setLayoutParams(foregroundLayoutParams);
                applyIconLayout(backgroundLayoutParams, imageBackgroundMargin, iconSize);
                backgroundView.setLayoutParams(backgroundLayoutParams);
            }
        }

        // Style 101 pairs a directional arrow (resolveArrowIcon may also rotate the foreground
        // view) with a color ring behind it; style 102 pairs light foreground and background
        // images of the same color.
        switch (countdownInfo.getLightStyle()) {
            case 101:
                foregroundIcon = resolveArrowIcon(foregroundView, countdownInfo);
                backgroundIcon = getRingIcon(countdownInfo.getLightColor());
                break;
            case 102:
                foregroundIcon = getForegroundIcon(countdownInfo.getLightColor());
                backgroundIcon = getBackgroundIcon(countdownInfo.getLightColor());
                break;
        }

        // Full opacity here, unlike the 0.6 alpha used in applyAdaptationIcons; the name is turned
        // into a bitmap by NaviImageLoader.
        if (foregroundView != null && foregroundIcon != null) {
            foregroundView.setAlpha(1f);
            foregroundView.setImageBitmap(NaviImageLoader.getBitmap(foregroundIcon));
        }

        if (backgroundView != null && backgroundIcon != null) {
            backgroundView.setAlpha(1f);
            backgroundView.setImageBitmap(NaviImageLoader.getBitmap(backgroundIcon));
        }
    }


    /**
     * Puts the same margin on left, top and bottom, leaves the right margin as it was, and makes
     * the icon a square of the given px size.
     */
    private static void applyIconLayout(@NonNull ViewGroup.MarginLayoutParams layoutParams,
                                        int margin, int size) {
        layoutParams.leftMargin = margin;
        layoutParams.topMargin = margin;
        layoutParams.bottomMargin = margin;
        layoutParams.height = size;
        layoutParams.width = size;
    }


    /**
     * Fills the icons of a bubble whose icon style is not 701. Layout always uses the big icon
     * size and margin. With text style 303 only the adaptation background view gets a ring
     * drawable from getArrowIcon; otherwise the foreground and background views get light images
     * at 0.6 alpha, each skipped when the color code gives an empty name. Missing views or
     * non-margin layout params end the method before any change.
     */
    private static void applyAdaptationIcons(@NonNull TrafficLightCountdownInfo countdownInfo,
                                             View bubbleView) {
        ImageView foregroundView = bubbleView.findViewById(ResourceProxy.ViewId.image_foreground);
        ImageView backgroundView = bubbleView.findViewById(ResourceProxy.ViewId.image_background);
        ImageView adaptationView = bubbleView.findViewById(ResourceProxy.ViewId.image_adaptation_background);
        String backgroundIcon = null;
        String foregroundIcon = null;
        String ringIcon = null;
        // True only for text style 303, whereas the local of the same name in createBubbleView
        // tests icon style 701.
        boolean isAdaptation = countdownInfo.getTextStyle() == 303;
        if (backgroundView == null || foregroundView == null) {
            return;
        }

        ViewGroup.MarginLayoutParams foregroundLayoutParams = TypeUtil.castOrNull(foregroundView.getLayoutParams(), ViewGroup.MarginLayoutParams.class);
        ViewGroup.MarginLayoutParams backgroundLayoutParams = TypeUtil.castOrNull(backgroundView.getLayoutParams(), ViewGroup.MarginLayoutParams.class);
        if (foregroundLayoutParams == null || backgroundLayoutParams == null) {
            return;
        }
        int imageBackgroundMargin = PhoneUtils.dp2px(UIAbbr.getBusinessConfig().mt_navi_ui_traffic_light_countdown_view_bubble_icon_big_margin);
        int imageBackgroundSize = PhoneUtils.dp2px(UIAbbr.getBusinessConfig().mt_navi_ui_traffic_light_countdown_view_bubble_icon_big_size);
        if (imageBackgroundMargin != -1 && imageBackgroundSize != -1) {
            applyIconLayout(foregroundLayoutParams, imageBackgroundMargin, imageBackgroundSize);
            foregroundView.setLayoutParams(foregroundLayoutParams);
            applyIconLayout(backgroundLayoutParams, imageBackgroundMargin, imageBackgroundSize);
            backgroundView.setLayoutParams(backgroundLayoutParams);
        }

        // ringIcon is never null here because getArrowIcon starts from an empty string; the length
        // check filters out color codes other than 201 to 203.
        if (isAdaptation) {
            ringIcon = getArrowIcon(countdownInfo.getLightColor());
            if (adaptationView != null && ringIcon.length() != 0) {
                adaptationView.setBackground(MNStyleManager.getDrawableByName(ringIcon));
            }
        } else {
            foregroundIcon = getForegroundIcon(countdownInfo.getLightColor());
            backgroundIcon = getBackgroundIcon(countdownInfo.getLightColor());
            if (foregroundIcon.length() != 0) {
                foregroundView.setAlpha(0.6f);
                foregroundView.setImageBitmap(NaviImageLoader.getBitmap(foregroundIcon));
            }
            if (backgroundIcon.length() != 0) {
                backgroundView.setAlpha(0.6f);
                backgroundView.setImageBitmap(NaviImageLoader.getBitmap(backgroundIcon));
            }
        }
    }

    /**
     * Rebuilds the name-label Position for each bubble Position of an existing descriptor, reusing
     * that position's stored order and bubble icon, and overwrites its markerNameKey extra so the
     * labels follow new countdown text or colors. Does nothing when marker is null, and the marker
     * is not used otherwise; null list entries are skipped.
     */
    public static void updateMarkerNames(@NonNull NaviMarkerDescriptor descriptor,
                                         @NonNull TrafficLightCountdownInfo countdownInfo,
                                         Marker marker) {
        if (marker == null) {
            return;
        }
        NaviMarkerDescriptor.Position nameMarkerPosition = null;
        List<NaviMarkerDescriptor.Position> positions = descriptor.getBubblePositions();
        for (int index = 0; index < ListUtils.listSize(positions); index++) {
            NaviMarkerDescriptor.Position position = ListUtils.getListElement(positions, index);
            if (position == null) {
                continue;
            }

            //设置气泡名碰撞点信息
            nameMarkerPosition = buildNamePosition(countdownInfo, position.getOrder(), position.getIcon());
            position.putExtra(NaviTrafficLightsBubbleHelper.markerNameKey, nameMarkerPosition);
        }

    }

    /**
     * The descriptor holds the two positions from buildPositions, order 1 then order 2, with show
     * direction 3.
     */
    public static NaviMarkerDescriptor buildMarkerDescriptor(@NonNull TrafficLightCountdownInfo lightCountdownInfo) {
        NaviMarkerDescriptor markerDescriptor = new NaviMarkerDescriptor();
        markerDescriptor.setShowDirection(3);
        List<NaviMarkerDescriptor.Position> positions = buildPositions(lightCountdownInfo);
        markerDescriptor.setPositions(positions);
        return markerDescriptor;
    }

    /**
     * Builds one bubble Position for the given order. The steps run in this order because the name
     * label's offsets are measured against the rendered bubble bitmap and the anchor is a fraction
     * of that bitmap's pixel size. Returns null when no bubble bitmap could be made; by then the
     * view extra is already on the discarded position.
     */
    private static NaviMarkerDescriptor.Position buildPosition(@NonNull TrafficLightCountdownInfo lightCountdownInfo, int order) {
        int[] margins;
        float[] markerEdgeAnchor;
        NaviMarkerDescriptor.Position position = new NaviMarkerDescriptor.Position();
        BitmapDescriptor bubbleIcon = createBubbleDescriptor(lightCountdownInfo, order, position);
        NaviMarkerDescriptor.Position markerNamePosition;

        if (bubbleIcon == null) return null;
        markerNamePosition = buildNamePosition(lightCountdownInfo, order, bubbleIcon);
        // The bubble's anchor comes from config dp values, while the name label uses the fixed
        // corner fractions of createAnchorFractions.
        markerEdgeAnchor = computeAnchor(bubbleIcon, order);

        position.putExtra(NaviTrafficLightsBubbleHelper.markerNameKey, markerNamePosition);
        position.setIcon(bubbleIcon);
        position.setAnchor(markerEdgeAnchor[0], markerEdgeAnchor[1]);
        position.setSize(bubbleIcon.getWidth(), bubbleIcon.getHeight());
        position.setOrder(order);

        // createMargins fills all four sides with the order itself, so order 1 gives margins
        // 1,1,1,1 and order 2 gives 2,2,2,2.
        margins = createMargins(order);
        if (margins != null && margins.length == 4) {
            position.setMargins(margins[0], margins[1], margins[2], margins[3]);
        }

        return position;
    }

    /**
     * Always returns a two-element list, order 1 first and order 2 second. An entry is null when
     * buildPosition could not render that side, so readers must check each element, as
     * updateMarkerNames does.
     */
    public static List<NaviMarkerDescriptor.Position> buildPositions(@NonNull TrafficLightCountdownInfo lightCountdownInfo) {
        List<NaviMarkerDescriptor.Position> positions;
        NaviMarkerDescriptor.Position leftPosition;
        NaviMarkerDescriptor.Position rightPosition;
        positions = new ArrayList<>();
        leftPosition = buildPosition(lightCountdownInfo, 1);
        rightPosition = buildPosition(lightCountdownInfo, 2);
        positions.add(leftPosition);
        positions.add(rightPosition);
        return positions;
    }

    /**
     * anchor must hold at least two elements, read as fractions of the icon width and height; the
     * marker starts visible only when mustShow is true.
     */
    public static MarkerOptions buildMarkerOptions(BitmapDescriptor bubbleIcon, LatLng location, int zIndex, float[] anchor, boolean mustShow) {
        return new MarkerOptions()
                .icon(bubbleIcon)
                .position(location)
                .flat(false)
                .zIndex(zIndex)
                .clickable(false)
                .visible(mustShow)
                .anchor(anchor[0], anchor[1]);
    }

    /**
     * Name-label anchor: order 1 pins the label's bottom-right corner (1,1) to the marker point
     * and any other order its bottom-left corner (0,1), so the label extends to the left or to the
     * right of the point.
     */
    private static float[] createAnchorFractions(int order) {
        float anchorX;
        float anchorY;
        if (order == 1) {
            anchorX = 1f;
            anchorY = 1f;
        } else {
            anchorX = 0f;
            anchorY = 1f;
        }
        return new float[]{anchorX, anchorY};
    }

    /**
     * Returns a new four-element array whose entries all equal order; for example order 2 gives
     * {2,2,2,2}.
     */
    private static int[] createMargins(int order) {
        int[] margins = new int[4];
        for (int i = 0; i < margins.length; i++) {
            margins[i] = order;
        }
        return margins;
    }

    /**
     * Builds the name-label Position for one side, or null when the icon style is 702 or the name
     * view cannot be rendered. Its icon is the rendered name layout and its anchor a fixed corner;
     * size, order and margins follow the same rules as the bubble position.
     */
    private static NaviMarkerDescriptor.Position buildNamePosition(@NonNull TrafficLightCountdownInfo lightCountdownInfo, int order, BitmapDescriptor bubbleIcon) {
        if (lightCountdownInfo.getIconStyle() == 702) {
            return null;
        }
        NaviMarkerDescriptor.Position position = new NaviMarkerDescriptor.Position();
        BitmapDescriptor namePositionIcon = createNameDescriptor(lightCountdownInfo, order, bubbleIcon);
        if (namePositionIcon == null) {
            return null;
        }
        float[] markerEdgeAnchor = createAnchorFractions(order);
        position.setIcon(namePositionIcon);
        position.setAnchor(markerEdgeAnchor[0], markerEdgeAnchor[1]);
        position.setSize(namePositionIcon.getWidth(), namePositionIcon.getHeight());
        position.setOrder(order);

        int[] margins = createMargins(order);
        if (margins != null && margins.length == 4) {
            position.setMargins(margins[0], margins[1], margins[2], margins[3]);
        }

        return position;
    }

    /**
     * Same settings as buildMarkerOptions, but the icon and the marker name are taken from the
     * Position; anchor must hold at least two fractions.
     */
    public static MarkerOptions buildPositionMarkerOptions(NaviMarkerDescriptor.Position markerPosition, LatLng location, int zIndex, float[] anchor, boolean mustShow) {
        return new MarkerOptions()
                .icon(markerPosition.getIcon())
                .position(location)
                .flat(false)
                .zIndex(zIndex)
                .clickable(false)
                .visible(mustShow)
                .anchor(anchor[0], anchor[1])
                .markerName(markerPosition.getMarkerName());
    }


    /**
     * Picks the arrow icon name for light color 201, 202 or 203, taking the turn-around variant
     * when the arrow direction is 502; other colors give an empty string. Direction 503 rotates
     * the foreground view by -90 degrees and 504 by 90, other directions leave its rotation
     * unchanged, and the rotation is applied even when the color is unknown.
     */
    private static String resolveArrowIcon(ImageView foregroundImage, @NonNull TrafficLightCountdownInfo lightCountdownInfo) {
        String arrowIcon = "";
        switch (lightCountdownInfo.getLightColor()) {
            case 201:
                if (lightCountdownInfo.getArrowDirection() == 502) {
                    arrowIcon = "mtnv_icon_traffic_turn_around_red_arraw";
                } else {
                    arrowIcon = BitMapConsants.MTNV_ICON_TRAFFIC_RED_ARRAW_FIXED;
                }
                break;
            case 202:
                if (lightCountdownInfo.getArrowDirection() == 502) {
                    arrowIcon = BitMapConsants.MTNV_ICON_TRAFFIC_TURN_AROUND_YELLOW_ARRAW;
                } else
                    arrowIcon = BitMapConsants.MTNV_ICON_TRAFFIC_YELLOW_ARAW;
                break;
            case 203:
                if (lightCountdownInfo.getArrowDirection() == 502) {
                    arrowIcon = BitMapConsants.MTNV_ICON_TRAFFIC_TURN_AROUND_GREEN_ARRAW;
                } else
                    arrowIcon = "mtnv_icon_traffic_green_arraw";
                break;
        }

        switch (lightCountdownInfo.getArrowDirection()) {
            case 503:
                foregroundImage.setRotation(-90);
                break;
            case 504:
                foregroundImage.setRotation(90);
                break;
        }

        return arrowIcon;
    }

    /**
     * Inflates and fills the bubble view for this side, stores it under viewKey on the given
     * position, then renders it to a bitmap descriptor.
     */
    private static BitmapDescriptor createBubbleDescriptor(@NonNull TrafficLightCountdownInfo lightCountdownInfo, int order, NaviMarkerDescriptor.Position position) {
        View bubbleView = createBubbleView(lightCountdownInfo, order);
        position.putExtra(viewKey, bubbleView);
        return BitmapDescriptorFactory.fromView(bubbleView);
    }

    /**
     * Renders the whole name layout built by createNameView, with its margins already set, into a
     * bitmap descriptor.
     */
    private static BitmapDescriptor createNameDescriptor(@NonNull TrafficLightCountdownInfo lightCountdownInfo, int order, BitmapDescriptor bubbleIcon) {
        View namePositionIcon = createNameView(lightCountdownInfo, order, bubbleIcon);
        return BitmapDescriptorFactory.fromView(namePositionIcon);
    }

    /**
     * Horizontal name offset in dp relative to the bubble; createNameView turns a positive value
     * into a left margin. Default text styles center the name in the bubble width left after the
     * side's config inset. Left side with bubble 60, inset 10 and name 20 gives -(60-10-20)/2 =
     * -15; right side with inset 10 and stitch 2 gives 10 + 15 - 2 = 23. Text style 304 uses its
     * own insets: the left side gives inset - 60 + 20, the right side the inset alone.
     */
    private static float computeNameOffsetX(int order,
                                            float nameWidth,
                                            float bubbleWidth,
                                            TrafficLightCountdownInfo countdownInfo) {
        boolean isShowLeft = order == 1;
        float offsetX;
        // Listing default first does not change matching; it runs only for text styles other than
        // 304.
        switch (countdownInfo.getTextStyle()) {
            default:
                if (isShowLeft) {
                    offsetX = -(bubbleWidth - UIAbbr.getBusinessConfig().mt_navi_ui_traffic_light_countdown_name_offset_left_x - nameWidth) / 2;
                } else {
                    float nameOffsetRightIconOffset = UIAbbr.getBusinessConfig().mt_navi_ui_traffic_light_countdown_name_offset_right_x;
                    offsetX = nameOffsetRightIconOffset + (bubbleWidth - nameOffsetRightIconOffset - nameWidth) / 2;
                    offsetX -= UIAbbr.getBusinessConfig().mt_navi_ui_traffic_light_bubble_stitch_right_x;
                }
                break;
            case 304:
                if (isShowLeft) {
                    offsetX = UIAbbr.getBusinessConfig().mt_navi_ui_traffic_light_wait_rounds_name_offset_left_x - bubbleWidth + nameWidth;
                } else {
                    offsetX = UIAbbr.getBusinessConfig().mt_navi_ui_traffic_light_wait_rounds_name_offset_right_x;
                }
                break;
        }
        return offsetX;
    }


    /**
     * Styles the text view, renders that text view alone to learn its pixel size, computes offsets
     * against the bubble bitmap, then writes them as margins and requests layout. The whole
     * inflated layout is returned for createNameDescriptor to render. Returns null when the text
     * view is missing or either bitmap is null.
     */
    private static View createNameView(@NonNull TrafficLightCountdownInfo lightCountdownInfo, int order, BitmapDescriptor bubbleIcon) {
        View nameLayout = inflateNameLayout();
        TrafficLightBubbleOutlineText nameTextView = TypeUtil.castOrNull(nameLayout.findViewById(ResourceProxy.ViewId.text), TrafficLightBubbleOutlineText.class);

        if (nameTextView == null) {
            return null;
        }

        applyBubbleTextStyle(lightCountdownInfo, nameTextView);
        BitmapDescriptor nameIcon = BitmapDescriptorFactory.fromView(nameTextView);

        if (nameIcon == null || bubbleIcon == null) {
            return null;
        }
        int[] nameOffset = computeNameOffset(order, nameIcon, bubbleIcon, lightCountdownInfo);
        ViewGroup.MarginLayoutParams layoutParams = TypeUtil.castOrNull(nameTextView.getLayoutParams(), ViewGroup.MarginLayoutParams.class);

        // A positive x offset becomes a left margin and any other value a right margin of the same
        // size; for example -15 px gives rightMargin 15, and 0 gives rightMargin 0.
        if (nameOffset[0] > 0) {
            layoutParams.leftMargin = nameOffset[0];
        } else {
            layoutParams.rightMargin = -nameOffset[0];
        }
        layoutParams.bottomMargin = nameOffset[1];

        nameTextView.requestLayout();

        return nameLayout;
    }

    /**
     * Converts both bitmaps' pixel sizes to dp, computes the offsets in dp against the config
     * values, then converts them back to px as {x, y}.
     */
    private static int[] computeNameOffset(int order,
                                           BitmapDescriptor nameDescriptor,
                                           BitmapDescriptor bubbleDescriptor,
                                           @NonNull TrafficLightCountdownInfo countdownInfo) {
        int[] offset = new int[2];

        float nameWidth = PhoneUtils.px2dp(UIAbbr.getAppContext(), nameDescriptor.getWidth());
        float bubbleWidth = PhoneUtils.px2dp(UIAbbr.getAppContext(), bubbleDescriptor.getWidth());
        float nameHeight = PhoneUtils.px2dp(UIAbbr.getAppContext(), nameDescriptor.getHeight());
        float bubbleHeight = PhoneUtils.px2dp(UIAbbr.getAppContext(), bubbleDescriptor.getHeight());

        float offsetX = computeNameOffsetX(order, nameWidth, bubbleWidth, countdownInfo);
        float offsetY = computeNameOffsetY(nameHeight, bubbleHeight);

        offset[0] = PhoneUtils.dp2px(offsetX);
        offset[1] = PhoneUtils.dp2px(offsetY);
        return offset;
    }


    /**
     * Vertical offset in dp: the config offset minus half the name height, for example 8 - 20/2 =
     * -2, which createNameView writes as the bottom margin.
     */
    private static float computeNameOffsetY(float nameHeight,
                                            float bubbleHeight) {
        return UIAbbr.getBusinessConfig().mt_navi_ui_traffic_light_countdown_name_offset_y - nameHeight / 2;
    }

    /**
     * Inflating without a parent means the root's layout_ attributes from XML are not applied; the
     * views built from it here are passed to BitmapDescriptorFactory.fromView.
     */
    private static View inflateNameLayout() {
        LayoutInflater inflater = LayoutInflater.from(UIAbbr.getAppContext());
        return inflater.inflate(ResourceProxy.LayoutId.mtnv_layout_traffic_light_bubble_name, null);
    }

    /**
     * Same no-parent inflation for the bubble layout that createBubbleView fills and renders.
     */
    private static View inflateBubbleLayout() {
        LayoutInflater inflater = LayoutInflater.from(UIAbbr.getAppContext());
        return inflater.inflate(ResourceProxy.LayoutId.mtnv_layout_traffic_light_bubble, null);
    }


    /**
     * Shows the down count number for text style 303, the info's text for 301, 302 and 304, and an
     * empty string for any other style.
     */
    private static String getBubbleText(@NonNull TrafficLightCountdownInfo info) {
        switch (info.getTextStyle()) {
            case 303:
                return String.valueOf(info.getDownCount());
            case 301:
            case 302:
            case 304:
                return info.getText();
        }
        return "";
    }

    /**
     * Text style 304 forces the red text color whatever the light color; otherwise the color
     * follows light codes 201 to 203, and any other code gives 0, a fully transparent color int.
     */
    private static int getBubbleTextColor(@NonNull TrafficLightCountdownInfo info) {
        if (info.getTextStyle() == 304) {
            return MNStyleManager.getColor(ResourceProxy.ColorId.mtnv_color_traffic_light_bubble_text_red);
        }
        switch (info.getLightColor()) {
            case 201:
                return MNStyleManager.getColor(ResourceProxy.ColorId.mtnv_color_traffic_light_bubble_text_red);
            case 202:
                return MNStyleManager.getColor(ResourceProxy.ColorId.mtnv_color_traffic_light_bubble_text_yellow);
            case 203:
                return MNStyleManager.getColor(ResourceProxy.ColorId.mtnv_color_traffic_light_bubble_text_green);
            default:
                return 0;
        }
    }


    /**
     * Returns a dp size. Style 303 takes the main countdown size when the icon style is 701 and
     * the sub size otherwise, 302 and 304 share the normal size, and every other style, 301
     * included, gives 0.
     */
    private static float getBubbleTextSize(@NonNull TrafficLightCountdownInfo countdownInfo) {
        switch (countdownInfo.getTextStyle()) {
            case 303:
                if (countdownInfo.getIconStyle() == 701)
                    return UIAbbr.getBusinessConfig().mt_navi_ui_traffic_light_countdown_view_bubble_text_countdown_size;
                else
                    return UIAbbr.getBusinessConfig().mt_navi_ui_sub_traffic_light_countdown_view_bubble_text_countdown_size;
            case 302:
            case 304:
                return UIAbbr.getBusinessConfig().mt_navi_ui_traffic_light_countdown_view_bubble_text_normal_size;
        }
        return 0;
    }

    /**
     * Same selection rules as getBubbleTextColor, but using the stroke colors for the text
     * outline.
     */
    private static int getBubbleOutlineColor(@NonNull TrafficLightCountdownInfo info) {
        if (info.getTextStyle() == 304) {
            return MNStyleManager.getColor(ResourceProxy.ColorId.mtnv_color_traffic_light_bubble_text_stroke_red);
        }
        switch (info.getLightColor()) {
            case 201:
                return MNStyleManager.getColor(ResourceProxy.ColorId.mtnv_color_traffic_light_bubble_text_stroke_red);
            case 202:
                return MNStyleManager.getColor(ResourceProxy.ColorId.mtnv_color_traffic_light_bubble_text_stroke_yellow);
            case 203:
                return MNStyleManager.getColor(ResourceProxy.ColorId.mtnv_color_traffic_light_bubble_text_stroke_green);
            default:
                return 0;
        }
    }

    /**
     * Inflates one bubble, picks the left or right background by order, and sets the width of the
     * width_width spacer per text style. Icon style 701 then goes to bindBubbleIcons; any other
     * icon style styles the countdown text view and goes to applyAdaptationIcons. Returns null
     * only when a non-701 bubble has no usable countdown text view.
     */
    private static View createBubbleView(@NonNull TrafficLightCountdownInfo lightCountdownInfo, int order) {
        boolean isAdaptation;

        View bubbleView = inflateBubbleLayout();
        Drawable background;
        if (order == 1) {
            background = MNStyleManager.getDrawableByName("mtnv_marker_traffic_light_bubble_left");
        } else {
            background = MNStyleManager.getDrawableByName("mtnv_marker_traffic_light_bubble_right");
        }
        bubbleView.setBackground(background);
        View widthView = bubbleView.findViewById(ResourceProxy.ViewId.width_width);
        ViewGroup.LayoutParams viewParams = widthView.getLayoutParams();
        isAdaptation = lightCountdownInfo.getIconStyle() == 701;
        // Listing default first does not change matching; styles other than 302, 303 and 304 get a
        // spacer of width 0.
        switch (lightCountdownInfo.getTextStyle()) {
            default:
                viewParams.width = 0;
                widthView.setLayoutParams(viewParams);
                break;
            case 302:
                // Spacer width is the text's measured px width at the normal size plus the big
                // icon size and the text margin; for example 40 px of text plus (20 + 4) dp at
                // density 2 gives 88 px.
                Paint textPaint = new Paint();
                textPaint.setTextSize(PhoneUtils.dp2px(UIAbbr.getBusinessConfig().mt_navi_ui_traffic_light_countdown_view_bubble_text_normal_size));
                float width = textPaint.measureText(lightCountdownInfo.getText());
                float length = width + PhoneUtils.dp2px(UIAbbr.getBusinessConfig().mt_navi_ui_traffic_light_countdown_view_bubble_icon_big_size + UIAbbr.getBusinessConfig().mt_navi_ui_traffic_light_countdown_view_bubble_text_margin);
                viewParams.width = (int) length;
                widthView.setLayoutParams(viewParams);
                break;
            case 303:
                if (isAdaptation) {
                    // A count up to 99 takes the narrower width and 100 or more the wider one;
                    // non-701 bubbles get no extra width below 100.
                    viewParams.width = PhoneUtils.dp2px(lightCountdownInfo.getDownCount() < 100 ? UIAbbr.getBusinessConfig().mt_navi_ui_traffic_light_countdown_view_bubble_small_width : UIAbbr.getBusinessConfig().mt_navi_ui_traffic_light_countdown_view_bubble_big_width);
                } else {
                    viewParams.width = PhoneUtils.dp2px(lightCountdownInfo.getDownCount() < 100 ? 0 : UIAbbr.getBusinessConfig().mt_navi_ui_sub_traffic_light_countdown_view_bubble_big_width);
                }
                widthView.setLayoutParams(viewParams);
                break;
            case 304:
                viewParams.width = PhoneUtils.dp2px(UIAbbr.getBusinessConfig().mt_navi_ui_traffic_light_wait_times_view_bubble_width);

                widthView.setLayoutParams(viewParams);
                break;
        }

        // bindBubbleIcons does not touch the countdown text view, so the text style is applied
        // only in the non-701 branch.
        if (isAdaptation) {
            bindBubbleIcons(lightCountdownInfo, bubbleView);
        } else {
            TrafficLightBubbleOutlineText countdownTextView = TypeUtil.castOrNull(bubbleView.findViewById(ResourceProxy.ViewId.image_countdown_text), TrafficLightBubbleOutlineText.class);

            if (countdownTextView == null) {
                return null;
            }
            applyBubbleTextStyle(lightCountdownInfo, countdownTextView);
            countdownTextView.requestLayout();

            applyAdaptationIcons(lightCountdownInfo, bubbleView);
        }
        return bubbleView;
    }

    /**
     * Ring icon name for light color 201, 202 or 203; any other code gives an empty string.
     */
    private static String getRingIcon(int colorType) {
        String ringIcon = "";
        switch (colorType) {
            case 201:
                ringIcon = "mtnv_icon_traffic_red_ring";
                break;
            case 202:
                ringIcon = BitMapConsants.MTNV_ICON_TRAFFIC_YELLOW_RING;
                break;
            case 203:
                ringIcon = "mtnv_icon_traffic_green_ring";
                break;
        }
        return ringIcon;
    }

    /**
     * Light background icon name for color 201, 202 or 203; any other code gives an empty string,
     * which applyAdaptationIcons skips.
     */
    private static String getBackgroundIcon(int colorType) {
        String arrowIcon = "";
        switch (colorType) {
            case 201:
                arrowIcon = "mtnv_icon_traffic_red_light_background";
                break;
            case 202:
                arrowIcon = BitMapConsants.MTNV_ICON_TRAFFIC_YELLOW_LIGHT_BACKGROUND;
                break;
            case 203:
                arrowIcon = "mtnv_icon_traffic_green_light_background";
                break;
        }
        return arrowIcon;
    }

    /**
     * Light foreground icon name for color 201, 202 or 203; any other code gives an empty string,
     * which applyAdaptationIcons skips.
     */
    private static String getForegroundIcon(int colorType) {
        String foregroundIcon = "";
        switch (colorType) {
            case 201:
                foregroundIcon = "mtnv_icon_traffic_red_light_foreground";
                break;
            case 202:
                foregroundIcon = BitMapConsants.MTNV_ICON_TRAFFIC_YELLOW_LIGHT_FOREGROUND;
                break;
            case 203:
                foregroundIcon = "mtnv_icon_traffic_green_light_foreground";
                break;
        }
        return foregroundIcon;
    }


    /**
     * Converts the config anchor values from dp to px, divides them by the bubble descriptor's
     * f() and d(), then takes the
     * complement. For the right bubble only Y is complemented. For example, anchor X 20 over f()
     * 100 gives 0.2 for the right bubble and 0.8 for the left. Anchor Y 10 over d() 50 gives 0.8
     * for both.
     */
    private static float[] computeAnchor(@NonNull BitmapDescriptor bubbleDescriptor, int order) {
        // The float cast makes this a float division; integer division would turn any anchor
        // smaller than the bitmap into 0.
        float anchorX = (float) PhoneUtils.dp2px(UIAbbr.getBusinessConfig().mt_navi_ui_traffic_light_countdown_view_bubble_marker_anchor_x) / bubbleDescriptor.getWidth();
        float anchorY = (float) PhoneUtils.dp2px(UIAbbr.getBusinessConfig().mt_navi_ui_traffic_light_countdown_view_bubble_marker_anchor_y) / bubbleDescriptor.getHeight();
        if (order == 1)
            anchorX = 1 - anchorX;
        anchorY = 1 - anchorY;
        return new float[]{anchorX, anchorY};
    }
}
