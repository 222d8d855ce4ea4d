package com.dianping.shield.layoutcontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

/**
 * The hover layout: a frame that holds the page's floating views by layer and order. Children draw
 * layer by layer (other children first, then the fixed floats, then the floats that move with the
 * list), by their index within a layer, and in the order added where both are equal; a child's
 * gravity places it and its vertical offset moves it. A layout asked for is carried out on the
 * next message, through remeasure, as a host that lays out its views itself never measures it.
 */
public class ZFrameLayout extends FrameLayout implements IHoverLayout {

    private final HashMap<View, ZLayoutChildInfo> childInfos = new HashMap<>();

    private final Runnable measureAndLayout = new Runnable() {
        @Override
        public void run() {
            remeasure();
            layout(getLeft(), getTop(), getRight(), getBottom());
        }
    };

    public ZFrameLayout(Context context) {
        this(context, null);
    }

    public ZFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setChildrenDrawingOrderEnabled(true);
    }

    /** Takes a child that has no parent yet; false for one that has, or without placing info. */
    @Override
    public boolean addChild(View child, ZLayoutChildInfo info) {
        if (child == null || info == null || child.getParent() != null) {
            return false;
        }
        childInfos.put(child, info);
        place(child, info);
        addView(child);
        return true;
    }

    @Override
    public void updateChild(View child, ZLayoutChildInfo info) {
        if (info == null || !isHoverChild(child)) {
            return;
        }
        ZLayoutChildInfo old = childInfos.put(child, info);
        place(child, info);
        if (old == null || old.hoverLayer != info.hoverLayer || old.index != info.index) {
            invalidate();
        }
    }

    @Override
    public boolean isHoverChild(View view) {
        return view != null && view.getParent() == this;
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        childInfos.remove(child);
    }

    @Override
    public View getHostView() {
        return this;
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        // Called by the view's own constructor before this class's fields are set
        if (measureAndLayout != null) {
            removeCallbacks(measureAndLayout);
            post(measureAndLayout);
        }
    }

    /** Measures this view again before a layout it asked for; by default at its present size. */
    protected void remeasure() {
        measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        Integer[] order = new Integer[childCount];
        for (int i = 0; i < childCount; i++) {
            order[i] = i;
        }
        // A stable sort, so children of one layer and index keep the order they were added in
        Arrays.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                ZLayoutChildInfo infoA = childInfos.get(getChildAt(a));
                ZLayoutChildInfo infoB = childInfos.get(getChildAt(b));
                int layerA = infoA == null || infoA.hoverLayer == null ? -1 : infoA.hoverLayer.ordinal();
                int layerB = infoB == null || infoB.hoverLayer == null ? -1 : infoB.hoverLayer.ordinal();
                if (layerA != layerB) {
                    return layerA < layerB ? -1 : 1;
                }
                int indexA = infoA == null ? 0 : infoA.index;
                int indexB = infoB == null ? 0 : infoB.index;
                return indexA < indexB ? -1 : (indexA == indexB ? 0 : 1);
            }
        });
        return order[drawingPosition];
    }

    private void place(View child, ZLayoutChildInfo info) {
        if (child.getLayoutParams() instanceof LayoutParams) {
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            if (params.gravity != info.gravity) {
                params.gravity = info.gravity;
                child.setLayoutParams(params);
            }
        } else {
            LayoutParams params = child.getLayoutParams() != null ? new LayoutParams(child.getLayoutParams())
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = info.gravity;
            child.setLayoutParams(params);
        }
        child.setTranslationY(info.offsetY);
    }
}
