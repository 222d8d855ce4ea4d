/*
 * Renders backup-route comparison bubbles as map marker bitmaps. buildMarkerDescriptor asks
 * buildPosition for each of four corner directions. Each direction inflates a left- or right-side
 * layout, sets its corner background, fills two rows of tag views from tagInfo, and renders the
 * view into a BitmapDescriptor. The anchor and the content margins are then derived from that
 * bitmap and the screen density. Directions that fail to render are left out, and
 * buildMarkerOptions later turns a chosen bitmap and anchor into marker options.
 */
package com.meituan.sankuai.navisdk_ui.map.suggest;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.meituan.sankuai.map.navi.naviengine.model.BackupRouteDiffTag;
import com.meituan.sankuai.map.navi.naviengine.model.BackupRouteDiffTagInfo;
import com.meituan.sankuai.navisdk.imageLoader.MNStyleManager;
import com.meituan.sankuai.navisdk.imageLoader.NaviImageLoader;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk_ui.map.collision.NaviMarkerDescriptor;
import com.meituan.sankuai.navisdk_ui.utils.PhoneUtils;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptorFactory;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 备选路线气泡构建工具
 */
public class SuggestBubbleHelper {

    /**
     * The positions are kept in direction order 1, 2, 3, 4. The list can hold fewer than four
     * entries, or none if no direction renders.
     */
    public static NaviMarkerDescriptor buildMarkerDescriptor(
            Context context, BackupRouteDiffTagInfo tagInfo, final int bubbleType) {

        NaviMarkerDescriptor bubbleDescriptor = new NaviMarkerDescriptor();
        bubbleDescriptor.setShowDirection(1);

        // 方向 1:左上 2:右上 3:左下 4:右下
        List<NaviMarkerDescriptor.Position> bubblePositions = new ArrayList<>();
        NaviMarkerDescriptor.Position p1 = SuggestBubbleHelper.buildPosition(
                context,
                tagInfo,
                1,
                bubbleType
        );
        NaviMarkerDescriptor.Position p2 = SuggestBubbleHelper.buildPosition(
                context,
                tagInfo,
                2,
                bubbleType
        );
        NaviMarkerDescriptor.Position p3 = SuggestBubbleHelper.buildPosition(
                context,
                tagInfo,
                3,
                bubbleType
        );
        NaviMarkerDescriptor.Position p4 = SuggestBubbleHelper.buildPosition(
                context,
                tagInfo,
                4,
                bubbleType
        );
        if (p1 != null) {
            bubblePositions.add(p1);
        }
        if (p2 != null) {
            bubblePositions.add(p2);
        }
        if (p3 != null) {
            bubblePositions.add(p3);
        }
        if (p4 != null) {
            bubblePositions.add(p4);
        }

        bubbleDescriptor.setPositions(bubblePositions);
        return bubbleDescriptor;
    }

    /**
     * Directions outside 1–4 stop here with null, because createBubbleBitmap builds nothing for
     * them. So the default branches of computeAnchor and computeContentMargin are not reached
     * through this path.
     */
    public static NaviMarkerDescriptor.Position buildPosition(Context context, BackupRouteDiffTagInfo tagInfo, int direction, int bubbleType) {
        NaviMarkerDescriptor.Position position = new NaviMarkerDescriptor.Position();
        BitmapDescriptor bitmapDescriptor = createBubbleBitmap(context, tagInfo, direction, bubbleType);
        if (bitmapDescriptor == null) {
            return null;
        }

        // The anchor has to be computed after rendering, because it is a fraction of the rendered
        // bitmap's width and height.
        float[] anchors = computeAnchor(bitmapDescriptor, direction);
        position.setIcon(bitmapDescriptor);
        position.setAnchor(anchors[0], anchors[1]);
        position.setSize(bitmapDescriptor.getWidth(), bitmapDescriptor.getHeight());
        // 设置内容间距
        int[] margin = computeContentMargin(direction);
        if (margin != null && margin.length == 4) {
            position.setMargins(margin[0], margin[1], margin[2], margin[3]);
        }
        return position;
    }

    public static MarkerOptions buildMarkerOptions(BitmapDescriptor bitmapDescriptor, LatLng latLng, float[] anchors, boolean isChanged, float zIndex) {
        // Returns null when anchors has fewer than two values, so callers must check before adding
        // the marker.
        if (anchors == null || anchors.length < 2) {
            return null;
        }
        MarkerOptions options = new MarkerOptions();
        // Visibility comes from isChanged, so options built with false create a hidden,
        // non-clickable, non-flat marker.
        options.icon(bitmapDescriptor)
                .position(latLng)
                .flat(false)
                .zIndex(zIndex)
                .clickable(false)
                .visible(isChanged)
                .anchor(anchors[0], anchors[1]);
        return options;
    }

    public static BitmapDescriptor createBubbleBitmap(Context context, BackupRouteDiffTagInfo tagInfo, int direction, final int bubbleType) {
        View view = null;
        Drawable background = null;
        // Directions 1 and 3 share the left layout and 2 and 4 share the right one. Only the
        // background differs, upper versus lower.
        switch (direction) {
            case 1:
                view = LayoutInflater.from(context).inflate(ResourceProxy.LayoutId.mtnv_layout_resroute_marker_left, null);
                background = MNStyleManager.getDrawableByName("mtnv_resroute_marker_bg_upper_left");
                break;
            case 2:
                view = LayoutInflater.from(context).inflate(ResourceProxy.LayoutId.mtnv_layout_resroute_marker_right, null);
                background = MNStyleManager.getDrawableByName("mtnv_resroute_marker_bg_upper_right");
                break;
            case 3:
                view = LayoutInflater.from(context).inflate(ResourceProxy.LayoutId.mtnv_layout_resroute_marker_left, null);
                background = MNStyleManager.getDrawableByName("mtnv_resroute_marker_bg_lower_left");
                break;
            case 4:
                view = LayoutInflater.from(context).inflate(ResourceProxy.LayoutId.mtnv_layout_resroute_marker_right, null);
                background = MNStyleManager.getDrawableByName("mtnv_resroute_marker_bg_lower_right");
                break;
        }
        if (view == null || background == null) {
            return null;
        }

        View controlView = view.findViewById(ResourceProxy.ViewId.mtnv_ll_bubble_bg);
        controlView.setBackground(background);
        LinearLayout firstRow = (LinearLayout) view.findViewById(ResourceProxy.ViewId.mtnv_suggest_bubble_tag_first_line);
        LinearLayout secondRow = (LinearLayout) view.findViewById(ResourceProxy.ViewId.mtnv_suggest_bubble_tag_second_line);

        // 第一组标签放第一行，其余放第二行
        for (int i = 0; i < ListUtils.listSize(tagInfo.getTags()); i++) {
            BackupRouteDiffTag[] tagArr = ListUtils.getListElement(tagInfo.getTags(), i);
            for (int j = 0; j < ListUtils.arrayLength(tagArr); j++) {
                int tagStyle = tagArr[j].getStyle();
                int icon = tagArr[j].getIcon();
                String text = tagArr[j].getText();
                // 标签样式的文案超过4个字时不显示
                if (tagStyle == 1) {
                    if (text.length() > 4) {
                        continue;
                    }
                }
                // 添加标签
                TextView tagTextView = new TextView(context);
                // Style 1 gets 13dip bold text, the tag color, a rounded background, a 4dp right
                // margin and 2.5dp side padding. Style 2 gets 16dip bold, style 3 gets 13dip
                // regular, and other styles get size 0, color 0 and no background.
                tagTextView.setLayoutParams(createTagParams(tagTextView, tagStyle));
                tagTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTextSize(tagStyle));
                tagTextView.setTextColor(getTextColor(tagStyle));
                tagTextView.setBackground(getTagBackground(tagStyle));
                tagTextView.setText(text);
                tagTextView.setTypeface(getTypeface(tagStyle));

                if (icon == 1) {
                    ImageView imgView = new ImageView(context);
                    ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(PhoneUtils.dp2px(3), 0, PhoneUtils.dp2px(3), 0);
                    imgView.setLayoutParams(params);
                    imgView.setImageBitmap(NaviImageLoader.getBitmap("mtnv_bubbles_traffic_light"));
                    secondRow.addView(imgView);
                }
                if (i == 0) {
                    firstRow.addView(tagTextView);
                } else {
                    secondRow.addView(tagTextView);
                }
            }
        }

        // 标题
        TextView titleTextView = (TextView) view.findViewById(ResourceProxy.ViewId.text_title);
        // The title is shown only for bubbleType 1. For any other type it is emptied and removed
        // from layout, so it takes no space in the bitmap.
        titleTextView.setText(bubbleType == 1 ? "新路线" : "");
        titleTextView.setVisibility(bubbleType == 1 ? View.VISIBLE : View.GONE);
        titleTextView.setTextColor(MNStyleManager.getColor(ResourceProxy.ColorId.mtnv_color_suggest_bubble_title));

        // The bitmap is taken only after every tag and the title are set, so its size includes
        // them all.
        return com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptorFactory.fromView(view);
    }


    /**
     * Offsets are in thirds of a dp times the density, taken as fractions of the bitmap. For
     * example, at density 3 with a 300×150 bitmap, direction 1 gives x = (300−15)/300 = 0.95 and y
     * = (150−20)/150 ≈ 0.867, and direction 4 gives x = 15/300 = 0.05 and y = 10/150 ≈ 0.067. The
     * tail offset is 20 for directions 1 and 2 and 10 for directions 3 and 4. An unknown direction
     * is logged and gets the center, 0.5 and 0.5.
     */
    public static float[] computeAnchor(BitmapDescriptor bitmapDescriptor, int direction) {
        float[] anchors = new float[2];
        final int tailHeight = direction == 1 || direction == 2 ? 20 : 10;
        final int bubbleTextPadding = 15;
        final float ratio = 3;

        // 锚点按气泡宽高归一化
        switch (direction) {
            case 1:
                anchors[0] = (bitmapDescriptor.getWidth() - bubbleTextPadding / ratio * PhoneUtils.getDensity()) / bitmapDescriptor.getWidth();
                anchors[1] = (bitmapDescriptor.getHeight() - tailHeight / ratio * PhoneUtils.getDensity()) / bitmapDescriptor.getHeight();
                break;
            case 2:
                anchors[0] = (bubbleTextPadding / ratio * PhoneUtils.getDensity()) / bitmapDescriptor.getWidth();
                anchors[1] = (bitmapDescriptor.getHeight() - tailHeight / ratio * PhoneUtils.getDensity()) / bitmapDescriptor.getHeight();
                break;
            case 3:
                anchors[0] = (bitmapDescriptor.getWidth() - bubbleTextPadding / ratio * PhoneUtils.getDensity()) / bitmapDescriptor.getWidth();
                anchors[1] = (tailHeight / ratio * PhoneUtils.getDensity()) / bitmapDescriptor.getHeight();
                break;
            case 4:
                anchors[0] = (bubbleTextPadding / ratio * PhoneUtils.getDensity()) / bitmapDescriptor.getWidth();
                anchors[1] = (tailHeight / ratio * PhoneUtils.getDensity()) / bitmapDescriptor.getHeight();
                break;
            default:
                Statistic.newEntity()
                        .monitor(SuggestBubbleHelper.class, "getAnchor", "direction type not matching");
                anchors[0] = 0.5f;
                anchors[1] = 0.5f;
                break;
        }

        return anchors;
    }

    /**
     * Values are thirds of a dp times the density, truncated to int. At density 2, direction 1
     * gives 15/3×2 = 10, 10/3×2 ≈ 6.67 → 6, 13/3×2 ≈ 8.67 → 8, and 20/3×2 ≈ 13.33 → 13. Upper
     * directions use 10 and lower ones 8 for the second value, and 1 and 3 mirror 2 and 4 in the
     * first and third values. An unknown direction is logged and returns four zeros.
     */
    public static int[] computeContentMargin(int direction) {
        int[] margin = new int[4];
        float scale = PhoneUtils.getDensity();
        float ratio = 3;

        switch (direction) {
            case 1:
                margin[0] = (int) (15 / ratio * scale);
                margin[1] = (int) (10 / ratio * scale);
                margin[2] = (int) (13 / ratio * scale);
                margin[3] = (int) (20 / ratio * scale);
                break;
            case 2:
                margin[0] = (int) (13 / ratio * scale);
                margin[1] = (int) (10 / ratio * scale);
                margin[2] = (int) (15 / ratio * scale);
                margin[3] = (int) (20 / ratio * scale);
                break;
            case 3:
                margin[0] = (int) (15 / ratio * scale);
                margin[1] = (int) (8 / ratio * scale);
                margin[2] = (int) (13 / ratio * scale);
                margin[3] = (int) (20 / ratio * scale);
                break;
            case 4:
                margin[0] = (int) (13 / ratio * scale);
                margin[1] = (int) (8 / ratio * scale);
                margin[2] = (int) (15 / ratio * scale);
                margin[3] = (int) (20 / ratio * scale);
                break;
            default:
                Statistic.newEntity()
                        .monitor(SuggestBubbleHelper.class, "getContentMargin", "direction type not matching");
                break;
        }
        return margin;
    }

    /**
     * For style 1 this also sets the padding on the given view as a side effect. Other styles get
     * plain wrap-content parameters with no margin.
     */
    private static ViewGroup.MarginLayoutParams createTagParams(View view, int tagStyle) {
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        switch (tagStyle) {
            case 1:
                // 标签样式需要设置间距和padding
                params.setMargins(0, 0, PhoneUtils.dp2px(4), 0);
                view.setPadding(PhoneUtils.dp2px(2.5f), 0, PhoneUtils.dp2px(2.5f), 0);
                break;
        }
        return params;
    }


    private static Typeface getTypeface(int tagStyle) {
        switch (tagStyle) {
            case 1:
            case 2:
                return Typeface.DEFAULT_BOLD;
            default:
                return Typeface.DEFAULT;
        }
    }

    /**
     * Styles other than 1 return null, which sets no background on the TextView.
     */
    private static Drawable getTagBackground(int tagStyle) {
        switch (tagStyle) {
            case 1:
                return MNStyleManager.getDrawable2(ResourceProxy.DrawableXml.mtnv_round_rect_suggest_tag_background);
            default:
                return null;
        }
    }

    /**
     * Styles other than 1, 2 and 3 get size 0.
     */
    private static int getTextSize(int tagStyle) {
        switch (tagStyle) {
            case 2:
                return 16;
            case 3:
            case 1:
                return 13;
            default:
                return 0;
        }
    }

    @ColorInt
    private static int getTextColor(int tagStyle) {
        switch (tagStyle) {
            case 1:
                return MNStyleManager.getColor(ResourceProxy.ColorId.mtnv_color_suggest_bubble_tag_text);
            case 2:
            case 3:
                return MNStyleManager.getColor(ResourceProxy.ColorId.mtnv_color_suggest_bubble_text);
            default:
                return 0;
        }
    }
}
