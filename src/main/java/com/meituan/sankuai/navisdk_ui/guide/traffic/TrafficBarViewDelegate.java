/*
 * Draws a vertical capsule-shaped traffic bar for a TrafficBarView by stacking one colored
 * rectangle per TrafficItem, scaled so totalDistance fills the bar height. setData stages a list
 * in pendingItems, and the first updatePosition after it promotes that list to items and fixes
 * totalDistance, unless the config switch in setData already fixed the total. Later position
 * updates only grow passedOffset by how far the position value dropped. onDraw reads this shared
 * state to paint the segments, a past-route overlay at the bottom and a border, and to slide the
 * indicator arrow up by the passed height. initTrafficBarView must run before any other call,
 * since every path uses barView.
 */
package com.meituan.sankuai.navisdk_ui.guide.traffic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.imageLoader.MNStyleManager;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.place.ui.ITrafficBarProxy;
import com.meituan.sankuai.navisdk.place.ui.TrafficBarView;
import com.meituan.sankuai.navisdk.tbt.model.NaviRoadConditionType;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk_ui.utils.PhoneUtils;
import com.meituan.sankuai.navisdk_ui.utils.UIAbbr;

import java.util.ArrayList;
import java.util.List;

/**
 * 实时路况条
 **/
public class TrafficBarViewDelegate implements ITrafficBarProxy {

    /**
     * Marks that no position has arrived since the last setData; updatePosition treats any
     * negative lastPosition as a first update.
     */
    private static final int INVALID_VALUE = -1;

    private static final String TAG = "TrafficBarViewDelegate";

    private static final int DEFAULT_BORDER_DP = 2; // 描边2dp

    private TrafficBarView barView;

    /**
     * viewWidth/viewHeight hold the latest measured size, while cachedWidth/cachedHeight hold the
     * size the current clipPath was built for.
     */
    private int viewWidth, viewHeight, cachedWidth, cachedHeight; // view宽高
    private int borderColor; // 外框色
    private int pastRouteColor; // 已走路线背景色
    private float borderWidth; // 外框宽度
    private Path clipPath; // 裁剪的路径
    private List<TrafficItem> items, pendingItems; // 实时路况信息

    /**
     * Distance the bar height represents; onDraw draws nothing while it is 0.
     */
    private int totalDistance; // 当前路况剩余总长
    /**
     * Sum of every drop in position since the first update, e.g. positions 900, then 750, then 600
     * give 150 + 150 = 300.
     */
    private int passedOffset; // 适配用已经走掉的距离
    private int lastPosition = INVALID_VALUE; // 上一次点的位置
    private RectF barRect; // 绘制路况条的范围
    private ImageView indicatorView; // 箭头view，需要同步平移
    private Paint paint;


    /**
     * Sets totalDistance to the offset plus distance of the first element of items, or 0 when
     * items has no first element.
     */
    private void updateTotalDistance() {
        TrafficItem first = ListUtils.getListElement(items, 0);
        if (first == null) {
            totalDistance = 0;
        } else {
            totalDistance = (int) (first.getOffset() + first.getDistance());
        }
    }

    /**
     * With staged items present the total becomes the reported position plus what has already been
     * passed, so the bar spans from the passed start to the end.
     */
    private void updateTotalDistanceWithOffset(int offset) {
        TrafficItem first = ListUtils.getListElement(items, 0);
        if (first == null) {
            totalDistance = 0;
        } else if (isPendingItemsEmpty()) {
            totalDistance = (int) (first.getOffset() + first.getDistance());
        } else {
            totalDistance = offset + passedOffset;
        }
    }

    /**
     * Maps a road condition to a style color; null and any unlisted condition both fall back to
     * the blue condition color.
     */
    private int getConditionColor(NaviRoadConditionType condition) {
        int trafficColor;
        if (condition == null) {
            trafficColor = MNStyleManager.getColor(ResourceProxy.ColorId.mtnv_traffic_bar_condition_blue);
        } else {
            switch (condition) {
                case GREEN:
                    trafficColor = MNStyleManager.getColor(ResourceProxy.ColorId.mtnv_traffic_bar_condition_green);
                    break;
                case YELLOW:
                    trafficColor = MNStyleManager.getColor(ResourceProxy.ColorId.mtnv_traffic_bar_condition_yellow);
                    break;
                case RED:
                    trafficColor = MNStyleManager.getColor(ResourceProxy.ColorId.mtnv_traffic_bar_road_condition_red);
                    break;
                case PURPLE:
                    trafficColor = MNStyleManager.getColor(ResourceProxy.ColorId.mtnv_traffic_bar_condition_purple);
                    break;
                default:
                    trafficColor = MNStyleManager.getColor(ResourceProxy.ColorId.mtnv_traffic_bar_condition_blue);
                    break;
            }
        }
        return trafficColor;
    }

    /**
     * Resets to an empty item list with no distance; borderColor starts as -1, which as an ARGB
     * int is opaque white, until refreshColors loads the style color.
     */
    private void bindView(TrafficBarView trafficBarView, Context context) {
        this.barView = trafficBarView;

        this.items = new ArrayList<>();
        this.borderColor = -1;
        this.pastRouteColor = barView.getResources().getColor(ResourceProxy.ColorId.mtnv_color_traffic_bar_past_route);
        this.borderWidth = PhoneUtils.dp2px(barView.getContext(), DEFAULT_BORDER_DP);
        this.passedOffset = 0;
        this.totalDistance = 0;
    }

    /**
     * Rebuilds the clip path only when the measured size differs from the cached one, so repeated
     * draws at the same size reuse one Path.
     */
    private void updateBarPath() {
        viewWidth = barView.getMeasuredWidth();
        viewHeight = barView.getMeasuredHeight();
        if (viewWidth != cachedWidth || viewHeight != cachedHeight) {
            cachedWidth = viewWidth;
            cachedHeight = viewHeight;
            clipPath = new Path();
            // 圆角矩形裁剪路径，圆角半径为宽度的一半
            clipPath.addRoundRect(0, 0, cachedWidth, cachedHeight,
                    cachedWidth / 2, cachedWidth / 2, Path.Direction.CW);
        }
    }

    /**
     * Stages a new list and makes the next updatePosition a first update. Only when nothing was
     * staged before does the list also become items at once; otherwise the bar keeps drawing the
     * old items until that next position arrives.
     */
    public void setData(List<TrafficItem> data) {
        boolean isEmptyItems = isPendingItemsEmpty();
        if (isEmptyItems) {
            this.items = data;
        }
        this.pendingItems = data;
        this.lastPosition = INVALID_VALUE;
        // With the switch on and nothing staged before, the total is computed now and lastPosition
        // is set to it, so the next updatePosition is not a first update and instead adds
        // totalDistance minus that position to passedOffset.
        if (isEmptyItems && UIAbbr.getBusinessConfig().mt_navi_switch_traffic_bar_update_on_set_data_fix) {
            updateTotalDistance();
            lastPosition = totalDistance;
        }
    }

    public void refreshColors() {
        borderColor = MNStyleManager.getColor(ResourceProxy.ColorId.mtnv_color_traffic_bar_border);
        pastRouteColor = MNStyleManager.getColor(ResourceProxy.ColorId.mtnv_color_traffic_bar_past_route);
    }

    /**
     * Position values are expected to fall as the route is driven; negative values are ignored
     * without a redraw.
     */
    public void updatePosition(int position) {
        if (position < 0) {
            return;
        }

        if (lastPosition < 0) {
            // 首次更新
            items = pendingItems;
            updateTotalDistanceWithOffset(position);
        } else {
            // A drop in position grows passedOffset; a rise shrinks it by the same amount.
            passedOffset += lastPosition - position;
        }
        lastPosition = position;

        barView.invalidate();
    }

    /**
     * 更新数据
     */
    public void updateItems(List<TrafficItem> newItems) {
        // Replaces the drawn items without touching pendingItems, totalDistance or passedOffset;
        // null keeps the current items.
        if (newItems == null) {
            return;
        }
        this.items = newItems;
        barView.invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is drawn, and the indicator is not moved, while there is no total or no items.
        if (totalDistance == 0 || !ListUtils.isListNotEmpty(items)) {
            return;
        }
        // A border wider than half the bar would leave no room inside, so it falls back to the 2dp
        // default.
        if (borderWidth > cachedWidth / 2) {
            borderWidth = PhoneUtils.dp2px(barView.getContext(), DEFAULT_BORDER_DP);
        }
        updateBarPath();
        float realHeight = cachedHeight - borderWidth * 2;
        // Pixels per distance unit: a 200 px bar with a 4 px border has 192 px inside, and a total
        // of 960 gives 0.2 px, so an item of distance 300 is 60 px tall.
        float transMatrix = realHeight / totalDistance;

        barView.setBackgroundColor(Color.TRANSPARENT);

        canvas.save();
        canvas.clipPath(clipPath);

        float top = borderWidth;
        if (barRect == null) {
            barRect = new RectF();
        }
        if (paint == null) {
            paint = new Paint();
        }

        // Items are walked from last to first and stacked from the top border down, so earlier
        // items sit lower; an item whose offset is at or beyond totalDistance minus passedOffset
        // is skipped and takes no height.
        for (int i = items.size() - 1; i >= 0; --i) {
            TrafficItem item = items.get(i);
            if (item == null || item.getOffset() >= (totalDistance - passedOffset)) {
                continue;
            }

            float drawHeight = (float) (item.getDistance() * transMatrix);

            barRect.left = borderWidth;
            barRect.top = top;
            barRect.right = cachedWidth - borderWidth;
            barRect.bottom = top + drawHeight;

            top = top + drawHeight;
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(false);

            paint.setColor(getConditionColor(item.getCondition()));
            canvas.drawRect(barRect, paint);

        }

        // Covers the bottom passedOffset times scale pixels with the past-route color, over the
        // segments already drawn there.
        if (passedOffset > 0) {
            barRect.left = borderWidth;
            barRect.top = cachedHeight - passedOffset * transMatrix - borderWidth;
            barRect.right = cachedWidth - borderWidth;
            barRect.bottom = cachedHeight - borderWidth;
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(false);
            paint.setColor(pastRouteColor);
            canvas.drawRect(barRect, paint);
        }

        // A stroke is centered on its rectangle edge, so insetting by half the border width keeps
        // the whole stroke inside the view.
        barRect.left = borderWidth / 2;
        barRect.top = borderWidth / 2;
        barRect.right = cachedWidth - borderWidth / 2;
        barRect.bottom = cachedHeight - borderWidth / 2;
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(false);
        paint.setColor(borderColor);
        paint.setStrokeWidth(borderWidth);
        canvas.drawRoundRect(barRect, cachedWidth / 2, cachedWidth / 2, paint);
        // Matches the save above, so the clip does not stay on the canvas after this draw.
        canvas.restore();

        if (indicatorView != null) {
            float indicatorTranslation = 0;
            if (passedOffset > 0) {
                indicatorTranslation = 0 - passedOffset * transMatrix;
            }

            // Moves the arrow up by the passed height, never more than the full bar height; with
            // nothing passed it returns to 0.
            indicatorTranslation = Math.max(indicatorTranslation, -cachedHeight);
            indicatorView.setTranslationY(indicatorTranslation);
        }
    }

    private boolean isPendingItemsEmpty() {
        return ListUtils.isListEmpty(pendingItems);
    }

    /**
     * The view set here is translated by onDraw; null stops that.
     */
    public void setIndicatorView(ImageView indicatorView) {
        this.indicatorView = indicatorView;
    }

    @Override
    public void initTrafficBarView(TrafficBarView trafficBarView, Context context) {
        bindView(trafficBarView, context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Refreshes the cached clip path when the measured size has changed.
        updateBarPath();
    }
}
