/*
 * Collects ordered taps on an image. Each accepted tap places a numbered badge centred on the
 * touch point and records the point with its press and release times; once the maximum count is
 * reached, the listener receives all the data. onTouchEvent turns a single-finger release into
 * performClick, which runs onClick through the listener set in initView. The code treats child 0
 * as the inflated layout and the badges as children 1 onward, so a badge's number matches its
 * child index, and removing a badge also removes every later one. Call setInitTime before touches
 * start, since all offsets are measured from it.
 */
package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.widget.layout.RoundRectFrameLayout;
import com.meituan.android.yoda.widget.tool.Point;

import java.util.ArrayList;
import java.util.List;

public class PickTouchView extends RoundRectFrameLayout implements View.OnClickListener {
    private static final String TAG = "PickTouchView";

    private int maxIndexCount = 5;
    /**
     * Badges are numbered from 1. nextIndex is the number the next badge gets and also the child
     * position where it is inserted.
     */
    private int nextIndex = 1;
    private int clickCount = 0;
    private BaseImageView pickImage;
    private BaseImageView loadingView;
    private View contentView;
    private TriggerVerifyListener triggerListener;

    private long initTime = 0;
    private long firstClickTime = 0;
    /**
     * Milliseconds since initTime at the last press and the last release; while initTime is 0 they
     * hold absolute clock times.
     */
    private long touchDownOffset = 0;
    private long touchUpOffset = 0;

    /**
     * indexPoints holds one point per badge currently shown and shrinks when badges are removed.
     * trajectoryPoints gets every accepted release, including taps made after all badges are
     * placed, and is not trimmed by this class.
     */
    private List<Point> indexPoints = new ArrayList<>();
    private List<Point> trajectoryPoints = new ArrayList<>();

    boolean skipTouchUp = false;

    private int lastX = 0;
    private int lastY = 0;
    private float lastPressure = 0.0f;

    public PickTouchView(@NonNull Context context) {
        this(context, null);
    }

    public PickTouchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PickTouchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.yoda_widget_pick_touch_view_layout, this, true);
        pickImage = (BaseImageView) contentView.findViewById(R.id.imgv_pick);
        loadingView = (BaseImageView) contentView.findViewById(R.id.loading_view);

        setOnClickListener(this);
    }

    public void setBitmap(int index) {
        Drawable drawable = getContext().getResources().getDrawable(index);
        if (pickImage != null) {
            pickImage.setImageDrawable(drawable);
        }
        loadingView.setVisibility(GONE);
    }

    public void showLoading() {
        loadingView.setVisibility(VISIBLE);
    }

    public void setBitmap(Bitmap bitmap) {
        if (getContext() != null) {
            pickImage.setImageDrawable(new BitmapDrawable(getContext().getResources(), bitmap));
        }
    }

    public void hideLoading() {
        loadingView.setVisibility(GONE);
    }

    public void setTriggerVerifyListener(TriggerVerifyListener triggerVerifyListener) {
        this.triggerListener = triggerVerifyListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:{
                // a second finger went down: ignore the following touch up
                skipTouchUp = true;
                 break;
            }
            case MotionEvent.ACTION_DOWN:{
                // a new gesture starts: a flag left by a cancelled gesture no longer applies
                skipTouchUp = false;
                long current = System.currentTimeMillis();
                touchDownOffset = current - initTime;
                // Keeps the earliest press; reset leaves this value in place, so it carries across
                // resets unless setFirstClickTime is called.
                if (firstClickTime == 0) {
                    firstClickTime = current;
                }
                // Returning true claims the gesture, so the matching ACTION_UP reaches this
                // method.
                return true;
            }
            case MotionEvent.ACTION_UP:{
                if (skipTouchUp) {
                    skipTouchUp = false;
                    return false;
                }
                touchUpOffset = System.currentTimeMillis() - initTime;
                // Stored in fields because onClick, reached through performClick, reads them to
                // place the badge.
                lastX = (int)event.getX();
                lastY = (int)event.getY();
                lastPressure = event.getPressure();
                Point point = new Point(lastX, lastY, lastPressure, touchDownOffset, touchUpOffset);
                trajectoryPoints.add(point);
                performClick();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        clickCount++;

        // Child count minus the layout child gives the number of badges shown. Once that reaches
        // maxIndexCount, taps still count and are still recorded in trajectoryPoints, but they add
        // no badge.
        if (getChildCount() - 1 < maxIndexCount) {
            final PickTouchIndexView indexView = new PickTouchIndexView(getContext());
            indexView.setIndex(nextIndex);

            Point point = new Point(lastX, lastY, lastPressure, touchDownOffset, touchUpOffset);
            indexPoints.add(point);

            indexView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = indexView.getIndex();
                    removeFromIndex(index);
                    Log.d(TAG, "onClick: index = " + index);
                }
            });

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // Shifts the badge by half of 40dp so a badge of that size is centred on the tap. For
            // a tap at x = 200 where 40dp is 120px, leftMargin is 140; taps near an edge give
            // negative margins.
            layoutParams.leftMargin = (int) (lastX - Utils.dp2px(40.0f) / 2.0f);
            layoutParams.topMargin = (int)(lastY - Utils.dp2px(40.0f) / 2.0f);

            addView(indexView, nextIndex, layoutParams);
            // The tag links the badge to its point, so removeFromIndex can drop that same object
            // from indexPoints.
            indexView.setTag(point);
            nextIndex++;

            // After the last badge is added, nextIndex is one past it. With maxIndexCount 5, the
            // listener fires when the fifth badge is added and nextIndex becomes 6.
            if (nextIndex - 1 == maxIndexCount) {
                if (triggerListener != null) {
                    triggerListener.onTrigger(initTime, firstClickTime, System.currentTimeMillis(), indexPoints, trajectoryPoints, trajectoryPoints.size());
                }
            }
        }
    }

    private void removeFromIndex(int index) {
        // Removes badges numbered index up to nextIndex - 1. Each pass removes the child at the
        // same position because later children shift down. With badges 1 to 3 shown (nextIndex 4),
        // tapping badge 2 runs two passes and leaves nextIndex at 2, so the next tap gets number 2
        // again.
        for (int i = index; i < nextIndex; i++) {
            View childAt = getChildAt(index);
            if (childAt instanceof PickTouchIndexView) {
                PickTouchIndexView view = (PickTouchIndexView)childAt;
                Point relatedPoint = (Point)view.getTag();
                indexPoints.remove(relatedPoint);
            }
            removeViewAt(index);
        }
        nextIndex = index;
    }

    /**
     * Removes all badges and their points but keeps trajectoryPoints, firstClickTime and initTime.
     */
    public void reset() {
        removeViews(1, getChildCount() - 1);
        nextIndex = 1;
        clickCount = 0;
        indexPoints.clear();
    }

    public void setMaxIndexCount(int maxIndexCount) {
        this.maxIndexCount = maxIndexCount;
    }

    public int getMaxIndexCount() {
        return maxIndexCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setClickable(boolean clickable) {
        Log.d(TAG, "setClickable: " + clickable);
        int childCount = getChildCount();
        // Starts at 1 to reach only the badges, so disabling the view also stops badge taps from
        // removing badges.
        for (int i = 1; i < childCount; i++ ) {
            View childAt = getChildAt(i);
            childAt.setClickable(clickable);
        }
        super.setClickable(clickable);
    }

    public void setInitTime(long initTime) {
        this.initTime = initTime;
    }

    public void setFirstClickTime(long firstTime) {
        firstClickTime = firstTime;
    }

    public void setPoint2(List<Point> point2) {
        // Assigns the list rather than copying it, so later taps are appended to the caller's
        // list.
        trajectoryPoints = point2;
    }

    /**
     * Receives the timestamps, the badge points, the full list of recorded releases and that
     * list's size.
     */
    public interface TriggerVerifyListener {
        void onTrigger(long initTime, long firstClickTime, long lastClickTime, List<Point> points, List<Point> point2, int count);
    }
}
