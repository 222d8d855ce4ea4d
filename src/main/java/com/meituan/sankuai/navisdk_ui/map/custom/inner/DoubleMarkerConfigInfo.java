/*
 * Pairs a marker's config with a second title marker that shows its text beside the icon, and
 * supplies the screen rectangles used to place labels without overlap. updateBounds projects the
 * icon into a screen rectangle, and getAnchorBounds derives a candidate label rectangle on one
 * side. conflictsWith tests that candidate against another annotation, and update records the
 * chosen rectangle and rebuilds the title options for that side. The title bitmap is rebuilt only
 * when the side changes, the options are missing or the config is dirty. refreshMarker reads
 * bounds for every side except a bottom title with anchorY 1, so updateBounds must run first.
 */
package com.meituan.sankuai.navisdk_ui.map.custom.inner;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;

import androidx.annotation.IntDef;

import com.meituan.sankuai.navisdk.api.inside.model.NaviLocation;
import com.meituan.sankuai.navisdk_ui.utils.BitmapUtils;
import com.meituan.sankuai.navisdk_ui.utils.PhoneUtils;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.MapUtils;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DoubleMarkerConfigInfo
{

    /**
     * Screen rectangle of the icon, set by updateBounds. It is null when the position does not
     * project to the screen, and it is left unchanged when the config has no icon.
     */
    public Rect bounds = null;

    /**
     * 当前是否需要显示label
     */
    private Rect clipRect = null;  // 当前是否显示label

    /**
     * 记录 marker 和 label 的状态。
     */
    private int state = 0;

    public static final int POSITION_BOTTOM = 0;
    public static final int POSITION_RIGHT = 1;
    public static final int POSITION_LEFT = 2;

    @IntDef({POSITION_BOTTOM, POSITION_RIGHT, POSITION_LEFT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface TitlePositionType
    {
    }

    /**
     * Title anchors for the bottom, right and left sides. For the right and left sides only the x
     * value is used, and the y value is computed in refreshMarker.
     */
    private final float[] anchorTopCenter = new float[]{0.5f, 0f};
    private final float[] anchorBottomLeft = new float[]{0f, 1.0f};
    private final float[] anchorBottomRight = new float[]{1.0f, 1.0f};

    private MarkerConfigInfo config;
    public Marker marker;
    public MarkerOptions options;
    public Marker titleMarker;
    /**
     * Set by updateDistance, from the given navigation location to this marker's position.
     */
    public float distance;

    /**
     * The text size is measured once in the constructor. setConfig does not measure it again, so a
     * new config with different text keeps the old size.
     */
    private final float textWidth;
    private final float textHeight;
    BitmapDescriptor bitmap;
    Context context;

    public DoubleMarkerConfigInfo(Context context, MarkerConfigInfo configInfo)
    {
        config = configInfo;
        this.context = context;
        // 12 scaled by screen density and rounded, e.g. density 2.75 gives 33.5, which is cast to
        // 33. config must be assigned before this, because measureText reads its maxWidth.
        int dpSize = (int) (12 * this.context.getResources().getDisplayMetrics().density + 0.5f);
        float[] textRect = measureText(configInfo.text, dpSize);
        textWidth = textRect[0];
        textHeight = textRect[1];
    }

    public void update(final Rect clipRect, final int state)
    {
        if (TextUtils.isEmpty(config.text))
        {
            // With no text, the title is hidden and clipRect is cleared so that conflictsWith
            // ignores this label. options is cleared only if a title marker exists.
            if (titleMarker != null)
            {
                titleMarker.setVisible(false);
                options = null;
            }
            this.clipRect = null;
        } else
        {
            // The accepted rectangle is kept so that later annotations are checked against it.
            this.clipRect = clipRect;
            refreshMarker(state);
        }
    }

    public void updateMarkerOptions()
    {
        if (config.options == null)
        {
            // Options are built only once; a config that already has options is not rebuilt here.
            // The map marker is updated only if it has been added.
            config.buildOptions(context);
            if (marker != null)
            {
                marker.updateOptions(config.options);
            }
        }
    }

    private void refreshMarker(int newState)
    {
        // Skips the rebuild when the side is unchanged, options exist and the config is not dirty.
        // The dirty flag is not cleared here.
        if (state == newState && options != null && !config.isDirty())
        {
            return;
        }
        state = newState;
        if (bitmap != null)
        {
            bitmap = null;
        }
        float textHeight2;
        float anchorX;
        float anchorY;
        switch (newState)
        {
            case POSITION_BOTTOM:
            default:
                anchorX = anchorTopCenter[0];
                anchorY = anchorTopCenter[1];
                // When the anchor is above the icon's bottom edge, the part of the icon height
                // below the anchor is passed on; e.g. height 40 and anchorY 0.5 give 20. An anchor
                // at the bottom edge passes zeros instead.
                if (config.anchorY != 1)
                {
                    bitmap = BitmapUtils.createTitleMarkerIcon(context, config.text, config.style, (int) (bounds.height() * (1 - config.anchorY)), 3, 0, config.maxWidth);
                } else
                {
                    bitmap = BitmapUtils.createTitleMarkerIcon(context, config.text, config.style, 0, 0, 0, config.maxWidth);
                }
                break;
            case POSITION_RIGHT:
                anchorX = anchorBottomLeft[0];
                if (textHeight <= bounds.height())  // 图标高度大于文本高度，文本属于图内
                {
                    // anchorY puts the marker position at the same height on the bitmap as on the
                    // icon. With bitmap height 60, icon height 40 and anchorY 0.5, (60 − 20) / 60
                    // gives about 0.67.
                    bitmap = BitmapUtils.createTitleMarkerIcon(context, config.text, config.style, bounds.width() / 2, 1, (int) ((bounds.height() - textHeight) / 2), config.maxWidth);
                    textHeight2 = bitmap.getHeight() - bounds.height() * (1 - config.anchorY);
                    anchorY = textHeight2 / bitmap.getHeight();
                } else  //文本高度大于图标高度，文本撑开原图标
                {
                    bitmap = BitmapUtils.createTitleMarkerIcon(context, config.text, config.style, bounds.width() / 2, 1, 0, config.maxWidth);
                    // Half the extra bitmap height, rounded down by the shift, is added to the
                    // icon's anchor height, and the sum is divided by the bitmap height. For
                    // example, 60, 40 and anchorY 1 give (10 + 40) / 60, about 0.83.
                    textHeight2 = (bitmap.getHeight() - bounds.height()) >> 1;
                    anchorY = textHeight2 + bounds.height() * config.anchorY;
                    anchorY = anchorY / (float) bitmap.getHeight();
                }
                break;
            case POSITION_LEFT: // 左
                // Mirrors the right side, with anchorX 1 and the value 2 passed where the right
                // side passes 1.
                anchorX = anchorBottomRight[0];
                if (textHeight <= bounds.height())  // 图标高度大于文本高度，文本属于图内
                {
                    bitmap = BitmapUtils.createTitleMarkerIcon(context, config.text, config.style, bounds.width() / 2, 2, (int) ((bounds.height() - textHeight) / 2), config.maxWidth);
                    textHeight2 = bitmap.getHeight() - bounds.height() * (1 - config.anchorY);
                    anchorY = textHeight2 / bitmap.getHeight();
                } else  //文本高度大于图标高度，文本撑开原图标
                {
                    bitmap = BitmapUtils.createTitleMarkerIcon(context, config.text, config.style, bounds.width() / 2, 2, 0, config.maxWidth);
                    textHeight2 = (bitmap.getHeight() - bounds.height()) >> 1;
                    anchorY = textHeight2 + bounds.height() * config.anchorY;
                    anchorY = anchorY / bitmap.getHeight();
                }
                break;
        }
        // The title uses the same map position and order as the icon and is not clickable. It is
        // updated in place only if the title marker has been added to the map.
        options = new MarkerOptions()
                .icon(bitmap)
                .position(config.position)
                .clickable(false)
                .anchor(anchorX, anchorY)
                .zIndex(config.order);
        if (titleMarker != null)
        {
            titleMarker.updateOptions(options);
        }
    }

    private float[] measureText(String text, int textSize)
    {
        if (TextUtils.isEmpty(text))
        {
            return new float[]{0, 0};
        }
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        //支持\n换行
        String[] lines = text.split("\n");
        float maxWidth = 0;
        float totalHeight = 0;

        // maxWidth is in dp and is converted to pixels to serve as the wrapping limit.
        int maxWidthLimit = PhoneUtils.dp2px(config.maxWidth);
        for (String line : lines)
        {
            float lineWidth = paint.measureText(line);
            // Estimates the wrapped line count. For example, a 450 px line with a 200 px limit
            // counts as 3 lines, and its width is capped at 200.
            int lineCount = (int) (lineWidth / (float) maxWidthLimit) + 1;
            if (lineWidth > maxWidthLimit)
            {
                maxWidth = maxWidthLimit;
            } else if (lineWidth > maxWidth)
            {
                maxWidth = lineWidth;
            }
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float fontHeight = fontMetrics.bottom - fontMetrics.top;
            // The height adds one font height per wrapped line, summed over all the \n-separated
            // lines.
            totalHeight += fontHeight * lineCount;
        }
        return new float[]{maxWidth, totalHeight};
    }

    public void updateBounds(MTMap map)
    {
        Point point = map.getProjection().toScreenLocation(config.position);
        if (point == null)
        {
            // A point that does not project clears bounds, so getAnchorBounds then returns null.
            bounds = null;
            return;
        }
        if (config.hasIcon())
        {
            int iconWidth = config.icon.getWidth();
            int iconHeight = config.icon.getHeight();
            float anchorX = config.anchorX;
            float anchorY = config.anchorY;
            // The rect spans iconWidth*anchorX left of the point and the rest to its right,
            // iconHeight*anchorY above it and the rest below. A 40x40 icon with anchors 0.5/1 at
            // (100,200) gives (80,160,120,200).
            bounds = new Rect((int) (point.x - iconWidth * anchorX), (int) (point.y - iconHeight * anchorY),
                    (int) (point.x + iconWidth * (1 - anchorX)), (int) (point.y + iconHeight * (1 - anchorY)));
        }
    }

    private boolean noIntersect(Rect rect, Rect rect1)
    {
        // A null rectangle on either side counts as no overlap.
        return rect == null || rect1 == null || !Rect.intersects(rect, rect1);
    }

    public boolean conflictsWith(Rect clipRect, DoubleMarkerConfigInfo annotation)
    {
        // Returns true when clipRect overlaps neither the other annotation's icon bounds nor its
        // current label rectangle, so true means the label can be placed and false means an
        // overlap. The icon is checked only when its config options exist. The label is checked
        // only when its options and clipRect exist.
        boolean canAddAnnotation = true;
        /**
         * 判断是否有冲突的时候，只要看最高优先级的 marker 附属的 label 和所有已加入屏幕的 label 是否冲突。
         */

        if (annotation.config == null || annotation.config.options == null || noIntersect(clipRect, annotation.bounds))
        {
            if (annotation.options == null || annotation.clipRect == null || noIntersect(clipRect, annotation.clipRect))
            {
                if (canAddAnnotation)
                {
                    // 若这些都不成立，则没有冲突。
                    return true;
                }
            }
        }
        // 有冲突
        return false;
    }

    public void remove()
    {
        if (marker != null)
        {
            marker.remove();
        }
        if (titleMarker != null)
        {
            titleMarker.remove();
        }
    }

    public void onZoom(float zoom)
    {
        config.onZoomChanged(zoom);
    }

    public MarkerConfigInfo getConfig()
    {
        return config;
    }

    public MarkerOptions getMarkerOptions()
    {
        return config.options;
    }

    public void setConfig(MarkerConfigInfo config)
    {
        // The incoming config is marked dirty first, so the next refreshMarker rebuilds the title
        // even on the same side. Its options are then built only if it has none.
        config.setDirty(true);
        this.config = config;
        updateMarkerOptions();
    }

    public void setVisible(boolean isVisible)
    {
        if (marker != null)
        {
            marker.setVisible(isVisible);
        }
        if (titleMarker != null)
        {
            titleMarker.setVisible(isVisible);
        }
    }

    public int getZIndex()
    {
        // Returns the stored value, which the config's setZIndex may have offset, e.g. by 2900000
        // for a start point.
        return config.zIndex;
    }

    public Rect getClipRect()
    {
        return this.clipRect;
    }

    public boolean isMovable()
    {
        return config.isMovable();
    }

    public void updateDistance(NaviLocation naviLocation)
    {
        distance = MapUtils.calculateDistance(naviLocation.getLatLng(), config.position);
    }

    public void setZIndex(int zIndexBase)
    {
        config.setZIndex(zIndexBase);
    }

    public void setOrder(int order)
    {
        config.setOrder(order);
    }

    /**
     * 获取位于中心点标记点给定偏移位置的默认边界
     * {@link DoubleMarkerConfigInfo#POSITION_RIGHT}  {@link DoubleMarkerConfigInfo#POSITION_LEFT}  {@link DoubleMarkerConfigInfo#POSITION_BOTTOM}
     */
    public Rect getAnchorBounds(@TitlePositionType int position)
    {
        // Returns null until updateBounds has set bounds. Each side rectangle is centered on the
        // icon's center along the other axis. For example, icon bounds (80,160,120,200) with 60x20
        // text on the right give (120,170,180,190). An unknown position gives an empty rectangle
        // at the origin.
        Rect rect = null;
        if (bounds != null)
        {
            int x = bounds.centerX();
            int y = bounds.centerY();
            int left = 0;
            int top = 0;
            int right = 0;
            int bottom = 0;
            switch (position)
            {
                case POSITION_RIGHT:
                    left = bounds.right;
                    top = y - (int) (textHeight / 2f);
                    right = left + (int) textWidth;
                    bottom = top + (int) textHeight;
                    break;
                case POSITION_LEFT:
                    right = bounds.left;
                    left = right - (int) textWidth;
                    top = y - (int) (textHeight / 2f);
                    bottom = top + (int) textHeight;
                    break;
                case POSITION_BOTTOM:
                    left = x - (int) (textWidth / 2f);
                    top = bounds.bottom;
                    right = left + (int) textWidth;
                    bottom = top + (int) textHeight;
                    break;
            }
            rect = new Rect(left, top, right, bottom);
        }
        return rect;
    }


    /**
     * Title options, null until a label with text has been refreshed.
     */
    public MarkerOptions getOptions() {
        return options;
    }
}
