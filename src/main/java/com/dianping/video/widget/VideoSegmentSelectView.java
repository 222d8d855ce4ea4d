/*
 * Shows a strip of video thumbnails with two draggable handles that pick a time range in
 * milliseconds, dims the frames outside the range, labels its start and end times, and offers a
 * draggable playback cursor. The child views are not built in the constructor but on the first
 * layout change, when the real width is known; that width fixes frameWidth and msPerPixel. Handle
 * drags change child layout margins, and getSelection turns those margins back into milliseconds.
 * The new range then reaches OnVideoSelectionChangedListener through notifySelectionChanged.
 * setVideoPath or setTemplate supply the source and duration, and setSelection repositions the
 * handles from a range in milliseconds through updateLayout.
 */
package com.dianping.video.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dianping.peacock.video.R;
import com.dianping.video.template.model.TemplateModel;
import com.dianping.video.util.Log;
import com.dianping.video.util.ViewUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Registers itself as the layout-change listener that triggers the one-time build, and as the
 * touch listener for both handle containers and the cursor.
 */
public class VideoSegmentSelectView extends FrameLayout implements View.OnTouchListener,
        View.OnLayoutChangeListener {

    /**
     * Drag modes stored in selectMode: MODE_LEFT_HANDLE and MODE_RIGHT_HANDLE while a handle is
     * held, MODE_NONE after release. The mode also decides which end getSelection moves when the
     * range is shorter than minClickTime.
     */
    public final static int MODE_NONE = 0;
    public final static int MODE_LEFT_HANDLE = 1;
    public final static int MODE_RIGHT_HANDLE = 2;
    public final static int DEFAULT_SELECT_MODE = MODE_LEFT_HANDLE;

    private final static String TAG = "VideoThumbnailListView";

    /**
     * Static, so a value set by the one-argument constructor of any instance applies to every
     * instance created after it; these margins widen the touch area of each handle around its
     * image.
     */
    private static int verticalHandleMargin = 20;
    private static int horizontalHandleMargin = 20;

    /**
     * 默认最小可选时长
     */
    private final static int DEFAULT_MIN_CLICK_TIME = 3000;
    private String videoPath;
    private String thumbnailKey;
    private TemplateModel templateModel;
    private long duration;
    private VideoFrameListView frameList;
    private View topLine;
    private View bottomLine;
    private FrameLayout leftHandle;
    private FrameLayout rightHandle;
    private ImageView leftHandleImage;
    private ImageView rightHandleImage;
    private TextView startTimeText;
    private TextView endTimeText;
    private View highlightBar;
    private View cursor;
    /**
     * Width captured once in initViews; later bounds for handles and cursor use it rather than the
     * current getWidth().
     */
    private int viewWidth = 0;
    private int handleWidth;
    /**
     * 可视部分时长
     */
    private long maxSelectedDuration = 15000L;
    /**
     * Milliseconds between two thumbnails; refreshThumbnails sets it to the visible window divided
     * by frameCount.
     */
    private long stepDuration = 1000L;
    /**
     * Milliseconds per pixel of the thumbnail strip; multiplying a handle or cursor offset
     * measured from handlePadding by it gives a time.
     */
    private double msPerPixel;
    private int frameWidth;
    private int frameItemWidth;
    private int frameHeight;
    /**
     * Number of thumbnails that fill the visible strip; frameItemWidth is frameWidth divided by
     * this count.
     */
    private int frameCount = 10;
    /**
     * Minimum pixel distance between the two handles, matching minClickTime at the current
     * msPerPixel; onTouch enforces it while dragging.
     */
    private int minGap = 30;
    /**
     * Range in milliseconds, written by getSelection after every computation and by setSelection;
     * updateLayout reads both to size the masks.
     */
    private long selectionStart;
    private long selectionEnd;
    private DecimalFormat timeFormat = new DecimalFormat("##0.0");
    private OnVideoSelectionChangedListener selectionListener;
    /**
     * 上次触摸的位置
     */
    private int lastTouchX = 0;
    /**
     * Holds one of the MODE_ constants; set on ACTION_DOWN over a handle and cleared on ACTION_UP.
     */
    private int selectMode = 0;
    /**
     * 允许的最小选择单位
     */
    private int minClickTime = DEFAULT_MIN_CLICK_TIME;

    /**
     * 两边距离view边缘的长度
     */
    private int handlePadding;
    /**
     * Pixel offset added to handle and cursor positions before conversion to milliseconds; it
     * starts at zero.
     */
    private int scrollOffset = 0;
    private TextView topBar;
    private TextView rightMaskText;
    private int style;
    /**
     * Raw screen X of the last cursor touch event, kept apart from lastTouchX so cursor drags and
     * handle drags track separately.
     */
    private int cursorLastX = 0;
    /**
     * Number of thumbnail segments that cover the whole duration, computed in refreshThumbnails.
     */
    private int segmentCount;

    /**
     * Sets the time format to round half up, so 2.45 s shows as 2.5s, and sets the shared handle
     * margins to 10 dp before init.
     */
    public VideoSegmentSelectView(Context context) {
        super(context);
        timeFormat.setRoundingMode(RoundingMode.HALF_UP);
        verticalHandleMargin = ViewUtils.dpToPx(context, 10.0f);
        horizontalHandleMargin = ViewUtils.dpToPx(context, 10.0f);
        init();
    }

    /**
     * Leaves the static handle margins at their current values, which are either the initial 20 px
     * or whatever another instance set.
     */
    public VideoSegmentSelectView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Derives the thumbnail step, minGap and msPerPixel from the duration and the visible window,
     * then asks the frame list to load thumbnails from the video file or the template.
     */
    private void refreshThumbnails() {
        // frameList exists only after initViews, so calls made before the first layout only store
        // their data; initViews calls this method again.
        if (frameList == null) {
            return;
        }
        if (TextUtils.isEmpty(videoPath) && templateModel == null) {
            return;
        }
        // Shorter videos spread their whole duration over the strip. Example: duration 10000,
        // frameWidth 930 and minClickTime 3000 give stepDuration 1000, minGap
        // round(930*3000/10000) = 279 and msPerPixel 10.75. Longer videos use maxSelectedDuration,
        // so the strip shows only the first window.
        if (duration < maxSelectedDuration) {
            stepDuration = duration / frameCount;
            minGap = Math.round(frameWidth * minClickTime * 1.0f / duration);
            msPerPixel = duration * 1.0 / frameWidth;
        } else {
            stepDuration = maxSelectedDuration / frameCount;
            minGap = Math.round(frameWidth * minClickTime * 1.0f / maxSelectedDuration);
            msPerPixel = maxSelectedDuration * 1.0 / frameWidth;
        }
        // duration must be at least frameCount here. A smaller one makes stepDuration 0, and then
        // no thumbnails are loaded. A remainder over one second counts as one more
        // segment: with step 1500, 32000 gives 21 segments but 32800 gives 22.
        if (stepDuration == 0) {
            return;
        }
        segmentCount = (int) (duration / stepDuration);
        if (duration - segmentCount * stepDuration > 1000) {
            segmentCount++;
        }
        // The frame list leaves room of the same width as the fixed masks at each side, so
        // thumbnails start where the strip starts.
        frameList.setThumbFillWidth(handleWidth + handlePadding);
        // A non-empty videoPath takes precedence, and templateModel is loaded only when the path
        // is empty.
        if (!TextUtils.isEmpty(videoPath)) {
            frameList.loadLocalVideo(videoPath, 0, 0, (int) duration, (int) stepDuration, thumbnailKey);
        } else {
            frameList.loadTemplate(templateModel, 0, 0, (int) duration, (int) stepDuration, thumbnailKey);
        }
    }

    /**
     * Handle width 10 dp and outer padding 15 dp; at density 3 that is 30 px and 45 px, the
     * figures used in the examples here.
     */
    private void init() {
        handleWidth = ViewUtils.dpToPx(getContext(), 10.0f);
        handlePadding = ViewUtils.dpToPx(getContext(), 15.0f);
        // The first layout change calls onLayoutChange, which builds the children once the view
        // has a width.
        this.addOnLayoutChangeListener(this);
    }

    /**
     * Builds all children from the measured width, loads thumbnails, reports the initial range as
     * final and then calls onReady, so listeners see onSelectionChanged before onReady.
     */
    private void initViews() {
        viewWidth = getWidth();

        // Example: width 1080, handleWidth 30 and handlePadding 45 give frameWidth 1080 - 60 - 90
        // = 930, frameItemWidth 93 and frameHeight (int) 130.2 = 130.
        frameWidth = viewWidth - handleWidth - handleWidth - handlePadding * 2;
        frameItemWidth =  frameWidth / frameCount;
        frameHeight = (int) (frameItemWidth * 1.4);
        frameList = new VideoFrameListView(getContext());
        frameList.setFrameSize(frameHeight, frameItemWidth);
        LayoutParams listParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, frameHeight);
        listParams.gravity = Gravity.CENTER_VERTICAL;
        listParams.leftMargin = 0;
        listParams.rightMargin = 0;
        // Children added later draw above earlier ones in a FrameLayout, so this order puts the
        // thumbnails at the bottom, then the masks, lines and handles, then the highlight, labels
        // and cursor on top.
        addView(frameList, listParams);

        //padding
        topBar = new TextView(getContext());
        topBar.setBackgroundColor(Color.parseColor("#B1000000"));
        LayoutParams linePaddingParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, frameHeight);
        linePaddingParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        linePaddingParams.width = handleWidth + handlePadding;
        // Left mask, initially covering only the padding and handle width; updateLayout and
        // left-handle drags widen it over unselected frames. rightMaskText is its counterpart on
        // the right.
        addView(topBar, linePaddingParams);

        rightMaskText = new TextView(getContext());
        rightMaskText.setBackgroundColor(Color.parseColor("#B1000000"));
        LayoutParams linePaddingParamsRight = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, frameHeight);
        linePaddingParamsRight.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        linePaddingParamsRight.width = handleWidth + handlePadding;
        addView(rightMaskText, linePaddingParamsRight);

        topLine = new View(getContext());
        topLine.setBackground(new ColorDrawable(Color.WHITE));
        // Five-pixel borders above and below the selected range, inset by the same amount as the
        // masks so they span only the selection.
        FrameLayout.LayoutParams topLineParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,5);
        topLineParams.topMargin = ViewUtils.dpToPx(getContext(), 20.2f);
        topLineParams.leftMargin = handleWidth + handlePadding;
        topLineParams.rightMargin = handleWidth + handlePadding;
        topLineParams.gravity = Gravity.TOP;
        addView(topLine, topLineParams);

        bottomLine = new View(getContext());
        bottomLine.setBackground(new ColorDrawable(Color.WHITE));
        FrameLayout.LayoutParams bottomLineParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,5);
        bottomLineParams.leftMargin = handleWidth + handlePadding;
        bottomLineParams.rightMargin = handleWidth + handlePadding;
        bottomLineParams.bottomMargin = ViewUtils.dpToPx(getContext(), 20.2f);
        bottomLineParams.gravity = Gravity.BOTTOM;
        addView(bottomLine, bottomLineParams);

        leftHandle = new FrameLayout(getContext());
        leftHandle.setOnTouchListener(this);
        leftHandleImage = new ImageView(getContext());
        leftHandleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        leftHandleImage.setImageResource(R.drawable.video_clip_left);
        FrameLayout.LayoutParams leftHandleImageParams = new FrameLayout.LayoutParams(handleWidth, frameHeight);
        leftHandleImageParams.leftMargin = 0;
        leftHandleImageParams.rightMargin = horizontalHandleMargin;
        leftHandleImageParams.bottomMargin = verticalHandleMargin;
        leftHandleImageParams.topMargin = verticalHandleMargin;
        leftHandleImageParams.gravity = Gravity.CENTER_VERTICAL;
        leftHandle.addView(leftHandleImage, leftHandleImageParams);
        // The container is wider and taller than its image by the handle margins, enlarging the
        // touch target; the image sits at its left edge.
        FrameLayout.LayoutParams leftHandleParams = new FrameLayout.LayoutParams(handleWidth + horizontalHandleMargin, frameHeight + verticalHandleMargin + verticalHandleMargin);
        leftHandleParams.leftMargin = handlePadding;
        leftHandleParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        addView(leftHandle, leftHandleParams);

        rightHandle = new FrameLayout(getContext());
        rightHandle.setOnTouchListener(this);
        rightHandleImage = new ImageView(getContext());
        rightHandleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        rightHandleImage.setImageResource(R.drawable.video_clip_right);
        FrameLayout.LayoutParams rightHandleImageParams = new FrameLayout.LayoutParams(handleWidth, frameHeight);
        rightHandleImageParams.leftMargin = horizontalHandleMargin;
        rightHandleImageParams.rightMargin = 0;
        rightHandleImageParams.bottomMargin = verticalHandleMargin;
        rightHandleImageParams.topMargin = verticalHandleMargin;
        rightHandleImageParams.gravity = Gravity.CENTER_VERTICAL;
        rightHandle.addView(rightHandleImage, rightHandleImageParams);

        FrameLayout.LayoutParams rightHandleParams = new FrameLayout.LayoutParams(handleWidth + horizontalHandleMargin, frameHeight + verticalHandleMargin + verticalHandleMargin);
        // Places the right container so that its image ends handleWidth plus handlePadding from
        // the right edge. Example: 1080 - (30 + 45 + 30) = 975, and the image starts at 975 + 30 =
        // 1005.
        rightHandleParams.leftMargin = viewWidth - (handleWidth + handlePadding + horizontalHandleMargin);
        rightHandleParams.rightMargin = handlePadding;
        rightHandleParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        addView(rightHandle, rightHandleParams);

        highlightBar = new View(getContext());
        highlightBar.setBackgroundColor(Color.parseColor("#80ff6633"));
        FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, frameHeight - 10);
        barParams.leftMargin = handlePadding + handleWidth;
        barParams.rightMargin = handlePadding + handleWidth;
        barParams.gravity = Gravity.CENTER_VERTICAL;
        // The highlight covers the selected frames; it starts invisible and notifySelectionChanged
        // recolors it near the minimum length.
        addView(highlightBar, barParams);

        startTimeText = new TextView(getContext());
        startTimeText.setText("0.0s");
        startTimeText.setTextColor(Color.parseColor("#999999"));
        startTimeText.setTextSize(11);
        LayoutParams newParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        newParams.topMargin = 0;
        newParams.bottomMargin = ViewUtils.dpToPx(getContext(), 26.0f) + frameHeight;
        newParams.leftMargin = handlePadding;
        newParams.gravity = Gravity.LEFT | Gravity.TOP;
        startTimeText.setLayoutParams(newParams);
        addView(startTimeText, newParams);

        endTimeText = new TextView(getContext());
        // Before any drag the end label shows the end of the visible window, with one decimal.
        endTimeText.setText(timeFormat.format(Math.min(duration, maxSelectedDuration) * 1.0f / 1000) + "s");
        endTimeText.setTextColor(Color.parseColor("#999999"));
        endTimeText.setTextSize(11);
        LayoutParams newParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        newParams2.topMargin = 0;
        newParams2.rightMargin = handlePadding;
        newParams2.bottomMargin = ViewUtils.dpToPx(getContext(), 26.0f) + frameHeight;
        newParams2.gravity = Gravity.RIGHT | Gravity.TOP;
        endTimeText.setLayoutParams(newParams2);
        addView(endTimeText, newParams2);

        cursor = new View(getContext());
        cursor.setOnTouchListener(this);
        cursor.setBackground(getContext().getResources().getDrawable(R.drawable.video_segment_cursor_padding_background));
        LayoutParams cursorParams = new LayoutParams(ViewUtils.dpToPx(getContext(), 14.0f), ViewUtils.dpToPx(getContext(), 55.0f));
        cursorParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        cursorParams.leftMargin = handlePadding + horizontalHandleMargin / 2;
        cursor.setLayoutParams(cursorParams);
        addView(cursor, cursorParams);
        // Cursor and highlight stay hidden until setCursorVisibility or setSelectionVisibility
        // shows them.
        cursor.setVisibility(INVISIBLE);
        highlightBar.setVisibility(INVISIBLE);
        // Runs after every child exists, because notifySelectionChanged reads the handle layout
        // params and recolors the highlight.
        refreshThumbnails();
        notifySelectionChanged(true);
        if (selectionListener != null) {
            selectionListener.onReady();
        }
    }

    /**
     * Converts the handle margins to a range in milliseconds, extends it to minClickTime if
     * shorter, caches it in selectionStart and selectionEnd, and returns it as start and end.
     */
    private long[] getSelection() {
        int handleLeftPosition = ((LayoutParams) leftHandle.getLayoutParams()).leftMargin - handlePadding + scrollOffset;
        // Measures the right edge of the selection from the strip start. With the initial margins
        // it equals frameWidth: 975 + 30 - 30 - 45 = 930, so the first range is 0 to the visible
        // window.
        int handleRightPosition = ((LayoutParams) rightHandle.getLayoutParams()).leftMargin + horizontalHandleMargin - handleWidth - handlePadding + scrollOffset;
        long start = Math.round(msPerPixel * handleLeftPosition);
        //防止在最后一帧截断时出现结束时间经过rounding后大于duration
        long end = Math.min(Math.round(msPerPixel * handleRightPosition), duration);
        // Which end moves depends on the drag. Example: start 5000, end 7000 and minClickTime 3000
        // give start 4000 while the left handle is held, otherwise end 8000.
        if (end - start < minClickTime) {
            if (selectMode == MODE_LEFT_HANDLE) {
                start = end - minClickTime;
            } else {
                end = start + minClickTime;
            }
        }
        long[] result = new long[]{start, end};
        selectionStart = start;
        selectionEnd = end;
        return result;
    }

    /**
     * Reports the current range to the listener after clamping it to the duration, and recolors
     * the highlight when the length is at the minimum; isFinal is not read here.
     */
    private void notifySelectionChanged(boolean isFinal) {
        long[] selection = getSelection();
        float gap = (selection[1] - selection[0]) / 1000f;
        // Keeps the length but moves the window back inside the duration. Example: 8000 to 11000
        // with duration 10000 becomes 7000 to 10000.
        if (selection[1] > duration) {
            selection[1] = duration;
            selection[0] = duration - (long) (gap * 1000);
        }
        // Compares in seconds with a tolerance of 0.05, so a 3040 ms range counts as the 3000 ms
        // minimum and takes the alternate color.
        if (Math.abs(gap - (minClickTime * 1.0f / 1000)) < 0.05) {
            highlightBar.setBackgroundColor(Color.parseColor("#80ff0000"));
        } else {
            highlightBar.setBackgroundColor(Color.parseColor("#80ff6633"));
        }
        if (null != selectionListener) {
            selectionListener.onSelectionChanged(selectMode, selection[0], selection[1]);
        }
    }

    /**
     * Repositions masks, lines, handles, highlight, labels and cursor from selectionStart and
     * selectionEnd. It returns early until initViews has created the views.
     */
    public void updateLayout() {
        if (topLine == null || bottomLine == null || leftHandle == null || rightHandle == null) {
            return;
        }
        int leftMaskWidth = 0;
        int rightMaskWidth = 0;
        // Masks scale with the fraction of the full duration. Example: duration 30000, frameWidth
        // 930 and selection 6000 to 18000 give leftMaskWidth round(0.2*930) = 186 and
        // rightMaskWidth round(0.4*930) = 372.
        leftMaskWidth = Math.round(selectionStart * 1.0f / duration * frameWidth);
        rightMaskWidth = Math.round((duration - selectionEnd) * 1.0f / duration * frameWidth);
        topBar.setBackgroundColor(Color.parseColor("#B1000000"));
        LayoutParams linePaddingParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, frameHeight);
        linePaddingParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        linePaddingParams.width = handleWidth + handlePadding + leftMaskWidth;
        if (topBar.getParent() != null) {
            topBar.setLayoutParams(linePaddingParams);
        } else {
            addView(topBar, linePaddingParams);
        }
        LayoutParams linePaddingParamsRight = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, frameHeight);
        linePaddingParamsRight.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        linePaddingParamsRight.width = handleWidth + handlePadding + rightMaskWidth;
        if (rightMaskText.getParent() != null) {
            rightMaskText.setLayoutParams(linePaddingParamsRight);
        } else {
            addView(rightMaskText, linePaddingParamsRight);
        }
        FrameLayout.LayoutParams topLineParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,5);
        topLineParams.topMargin = ViewUtils.dpToPx(getContext(), 20.2f);
        topLineParams.leftMargin = handleWidth + handlePadding + leftMaskWidth;
        topLineParams.rightMargin = handleWidth + handlePadding + rightMaskWidth;
        topLineParams.gravity = Gravity.TOP;
        topLine.setLayoutParams(topLineParams);
        FrameLayout.LayoutParams bottomLineParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,5);
        bottomLineParams.leftMargin = handleWidth + handlePadding + leftMaskWidth;
        bottomLineParams.rightMargin = handleWidth + handlePadding + rightMaskWidth;
        bottomLineParams.bottomMargin = ViewUtils.dpToPx(getContext(), 20.2f);
        bottomLineParams.gravity = Gravity.BOTTOM;
        bottomLine.setLayoutParams(bottomLineParams);
        FrameLayout.LayoutParams leftHandleParams = new FrameLayout.LayoutParams(handleWidth + handlePadding + horizontalHandleMargin, frameHeight + verticalHandleMargin + verticalHandleMargin);
        leftHandleParams.leftMargin = handlePadding + leftMaskWidth;
        leftHandleParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        leftHandle.setLayoutParams(leftHandleParams);
        LayoutParams rightHandleParams = new LayoutParams(handleWidth + (handlePadding + horizontalHandleMargin), frameHeight + verticalHandleMargin + verticalHandleMargin);
        // The right handle's leftMargin plus rightMargin stays viewWidth - handleWidth -
        // horizontalHandleMargin, as in initViews. onTouch relies on this sum to derive the new
        // right margin during a drag.
        rightHandleParams.leftMargin = (viewWidth - (handleWidth + handlePadding + horizontalHandleMargin)) - rightMaskWidth;
        rightHandleParams.rightMargin = handlePadding + rightMaskWidth;
        rightHandleParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        rightHandle.setLayoutParams(rightHandleParams);
        LayoutParams barParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, frameHeight - 10);
        barParams.leftMargin = handlePadding + handleWidth + leftMaskWidth;
        barParams.rightMargin = handlePadding + handleWidth + rightMaskWidth;
        barParams.gravity = Gravity.CENTER_VERTICAL;
        highlightBar.setLayoutParams(barParams);
        LayoutParams startTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        startTextParams.topMargin = 0;
        startTextParams.bottomMargin = ViewUtils.dpToPx(getContext(), 26.0f) + frameHeight;
        startTextParams.leftMargin = handlePadding + leftMaskWidth;
        startTextParams.gravity = Gravity.LEFT | Gravity.TOP;
        startTimeText.setLayoutParams(startTextParams);
        LayoutParams endTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        endTextParams.topMargin = 0;
        endTextParams.rightMargin = handlePadding + rightMaskWidth;
        endTextParams.bottomMargin = ViewUtils.dpToPx(getContext(), 26.0f) + frameHeight;
        endTextParams.gravity = Gravity.RIGHT | Gravity.TOP;
        endTimeText.setLayoutParams(endTextParams);
        LayoutParams cursorParams = new LayoutParams(ViewUtils.dpToPx(getContext(), 14.0f), ViewUtils.dpToPx(getContext(), 55.0f));
        cursorParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        cursorParams.leftMargin = handlePadding + horizontalHandleMargin / 2 + leftMaskWidth;
        cursor.setLayoutParams(cursorParams);
        topBar.requestLayout();
        rightMaskText.requestLayout();
        topLine.requestLayout();
        bottomLine.requestLayout();
        leftHandle.requestLayout();
        rightHandle.requestLayout();
        highlightBar.requestLayout();
        startTimeText.requestLayout();
        endTimeText.requestLayout();
        cursor.requestLayout();

        // Keeps the two labels apart using a 65 dp estimate for the start label. When they would
        // overlap, the start label moves left. If that passes handlePadding, it is pinned there
        // and the end label is pushed to the right side instead.
        int TIME_LEN = ViewUtils.dpToPx(getContext(), 65.0f);
        if (startTextParams.leftMargin + TIME_LEN + endTextParams.rightMargin > getWidth()) {
            startTextParams.leftMargin = getWidth() - TIME_LEN - endTextParams.rightMargin;
            if (startTextParams.leftMargin < handlePadding) {
                startTextParams.leftMargin = handlePadding;
                endTextParams.rightMargin = getWidth() - ViewUtils.dpToPx(getContext(), 55.0f);
                startTimeText.setLayoutParams(startTextParams);
                startTimeText.requestLayout();
                endTimeText.setLayoutParams(endTextParams);
                endTimeText.requestLayout();
            } else {
                startTimeText.setLayoutParams(startTextParams);
                startTimeText.requestLayout();
            }
        }
    }

    /**
     * Maps a time in milliseconds to a cursor margin over the full duration. Example: pos 2500,
     * duration 10000 and frameWidth 930 give 232 + 45 + 15 = 292.
     */
    public void setCursorPosition(int pos) {
        View cursor = this.cursor;
        if (cursor != null) {
            float space = pos * 1.0f / duration;
            LayoutParams cursorParams = (LayoutParams) cursor.getLayoutParams();
            cursorParams.leftMargin = (int) (space * frameWidth) + handlePadding + horizontalHandleMargin / 2;
            this.cursor.setLayoutParams(cursorParams);
        }
    }

    /**
     * The labels are created by initViews, so this works only after the first layout change.
     */
    public void setHintVisibility(int visibility) {
        startTimeText.setVisibility(visibility);
        endTimeText.setVisibility(visibility);
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Removing the listener first makes initViews run once; otherwise every later layout pass
        // would add another full set of children.
        this.removeOnLayoutChangeListener(this);
        initViews();
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        final int pointMode = event.getAction();
        if (leftHandle == view || rightHandle == view) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Records which handle is held; getSelection uses this mode to choose which end to
                // extend.
                this.setSelectMode(view == leftHandle ? MODE_LEFT_HANDLE : MODE_RIGHT_HANDLE);
                lastTouchX = (int) event.getRawX();
            } else if (MotionEvent.ACTION_MOVE == pointMode) {
                int offsetPositionX = (int) event.getRawX() - this.lastTouchX;
                // Moves under one pixel only update the reference point, so no layout or callback
                // happens.
                if (Math.abs(offsetPositionX) < 1) {
                    lastTouchX = (int) event.getRawX();
                    return true;
                }
                if (selectMode == MODE_LEFT_HANDLE) {
                    int newLeftPadding = ((LayoutParams) leftHandle.getLayoutParams()).leftMargin + offsetPositionX;
                    LayoutParams rightParams = (LayoutParams) rightHandle.getLayoutParams();
                    int rightLeftMargin = rightParams.leftMargin;
                    // Keeps at least minGap pixels between the left image's right edge and the
                    // right image's left edge. Example: right leftMargin 975, margin 30, width 30
                    // and minGap 279 cap newLeftPadding at 696.
                    if (newLeftPadding + handleWidth + minGap > rightLeftMargin + horizontalHandleMargin) {
                        newLeftPadding = rightLeftMargin + horizontalHandleMargin - handleWidth - minGap;
                    }
                    // This check runs after the gap check, so the outer padding wins when both
                    // limits conflict.
                    if (newLeftPadding < handlePadding) {
                        newLeftPadding = handlePadding;
                    }
                    LayoutParams leftParam = (LayoutParams) leftHandle.getLayoutParams();
                    leftParam.leftMargin = newLeftPadding;
                    leftHandle.setLayoutParams(leftParam);
                    // Lines, left mask and highlight all start at the left image's right edge,
                    // handleWidth + newLeftPadding.
                    LayoutParams parent = (LayoutParams) topLine.getLayoutParams();
                    parent.leftMargin = handleWidth + newLeftPadding;
                    topLine.setLayoutParams(parent);
                    LayoutParams bottomLineParams = (LayoutParams) bottomLine.getLayoutParams();
                    bottomLineParams.leftMargin = handleWidth + newLeftPadding;
                    bottomLine.setLayoutParams(bottomLineParams);
                    FrameLayout.LayoutParams topBarParam = (FrameLayout.LayoutParams) topBar.getLayoutParams();
                    topBarParam.width = handleWidth + newLeftPadding;
                    topBar.setLayoutParams(topBarParam);
                    FrameLayout.LayoutParams barParams = (FrameLayout.LayoutParams) highlightBar.getLayoutParams();
                    barParams.leftMargin = handleWidth + newLeftPadding;
                    highlightBar.setLayoutParams(barParams);
                    long[] selection = getSelection();
                    startTimeText.setText((timeFormat.format(selection[0] * 1.0f / 1000) + "s"));
                    endTimeText.setText(timeFormat.format(selection[1] * 1.0f / 1000) + "s");
                    FrameLayout.LayoutParams startTextParams = (FrameLayout.LayoutParams) startTimeText.getLayoutParams();
                    FrameLayout.LayoutParams endTextParams = (FrameLayout.LayoutParams) endTimeText.getLayoutParams();
                    // If the labels would run past the view's right edge, the start label is
                    // shifted left so both fit, using their current measured widths.
                    if (newLeftPadding + startTimeText.getWidth() + endTimeText.getWidth() + endTextParams.rightMargin > getWidth()) {
                        startTextParams.leftMargin = getWidth() - endTextParams.rightMargin - startTimeText.getWidth() - endTimeText.getWidth();
                    } else {
                        startTextParams.leftMargin = newLeftPadding;
                    }
                    startTimeText.setLayoutParams(startTextParams);
                    FrameLayout.LayoutParams cursorParams = (FrameLayout.LayoutParams) cursor.getLayoutParams();
                    // The cursor follows the dragged handle, centered on its image.
                    cursorParams.leftMargin = newLeftPadding + handleWidth / 2;
                    cursor.setLayoutParams(cursorParams);
                    notifySelectionChanged(false);
                } else {
                    Log.debug(TAG, "move right line offsetPositonX=" + offsetPositionX);
                    LayoutParams rightParam = (LayoutParams) rightHandle.getLayoutParams();
                    int rightLineMargin = rightParam.leftMargin;
                    int rightLinePadding = rightParam.rightMargin;
                    float newLeftPadding = rightLineMargin + offsetPositionX;
                    int leftLineMargin = ((LayoutParams) leftHandle.getLayoutParams()).leftMargin;
                    // Mirrors the left-handle rule: the right image's left edge stays at least
                    // minGap pixels past the left image's right edge.
                    if (leftLineMargin + handleWidth + minGap > newLeftPadding + horizontalHandleMargin) {
                        newLeftPadding = leftLineMargin + handleWidth + minGap - horizontalHandleMargin;
                        Log.warn(TAG, "check 1 newLeftPadding=" + newLeftPadding);
                    }
                    // Caps the handle at its initial position, so the selection never extends past
                    // the strip's right edge.
                    if (newLeftPadding > viewWidth - handleWidth - handlePadding - horizontalHandleMargin) {
                        newLeftPadding = viewWidth - handleWidth - handlePadding - horizontalHandleMargin;
                        Log.warn(TAG, "check 2 newLeftPadding=" + newLeftPadding);
                    }
                    // Keeps leftMargin + rightMargin constant, so moving the handle 100 px left
                    // increases the right margin by 100 px. Example: sum 1020 with newLeftPadding
                    // 875 gives 145.
                    float newRightPadding = rightLineMargin + rightLinePadding - newLeftPadding;
                    Log.debug(TAG, "move right newLeftPadding=" + newLeftPadding);
                    LayoutParams rightParams = (LayoutParams) rightHandle.getLayoutParams();
                    rightParams.leftMargin = (int) newLeftPadding;
                    rightParams.rightMargin = (int) newRightPadding;
                    rightHandle.setLayoutParams(rightParams);
                    LayoutParams parentParams = (LayoutParams) topLine.getLayoutParams();
                    parentParams.rightMargin = (int) (handleWidth + newRightPadding);
                    topLine.setLayoutParams(parentParams);
                    LayoutParams bottomLineParams = (LayoutParams) bottomLine.getLayoutParams();
                    bottomLineParams.rightMargin = (int) (handleWidth + newRightPadding);
                    bottomLine.setLayoutParams(bottomLineParams);
                    LayoutParams rightPadding = (LayoutParams) rightMaskText.getLayoutParams();
                    rightPadding.width = (int) (handleWidth + newRightPadding);
                    rightMaskText.setLayoutParams(rightPadding);
                    LayoutParams barParams = (LayoutParams) highlightBar.getLayoutParams();
                    barParams.rightMargin = (int) (handleWidth + newRightPadding);
                    highlightBar.setLayoutParams(barParams);
                    long[] selection = getSelection();
                    startTimeText.setText((timeFormat.format(selection[0] * 1.0f / 1000) + "s"));
                    endTimeText.setText(timeFormat.format(selection[1] * 1.0f / 1000) + "s");
                    FrameLayout.LayoutParams endTextParams = (FrameLayout.LayoutParams) endTimeText.getLayoutParams();
                    FrameLayout.LayoutParams startTextParams = (FrameLayout.LayoutParams) startTimeText.getLayoutParams();
                    if (newRightPadding + startTimeText.getWidth() + endTimeText.getWidth() + startTextParams.leftMargin > getWidth()) {
                        endTextParams.rightMargin = getWidth() - startTextParams.leftMargin - startTimeText.getWidth() - endTimeText.getWidth();
                    } else {
                        endTextParams.rightMargin = (int) newRightPadding;
                    }
                    endTimeText.setLayoutParams(endTextParams);
                    FrameLayout.LayoutParams cursorParams = (FrameLayout.LayoutParams) cursor.getLayoutParams();
                    // Places the cursor over the right handle's image, which sits
                    // horizontalHandleMargin inside the container.
                    cursorParams.leftMargin = (int) (newLeftPadding - handleWidth / 2 + horizontalHandleMargin);
                    cursor.setLayoutParams(cursorParams);
                    notifySelectionChanged(false);
                }
                lastTouchX = (int) event.getRawX();
            } else if (MotionEvent.ACTION_UP == pointMode) {
                // The mode is cleared before the final report, so getSelection extends the end
                // rather than the start if the range is short.
                setSelectMode(MODE_NONE);
                this.lastTouchX = 0;
                notifySelectionChanged(true);
                if (selectionListener != null) {
                    selectionListener.onSelectionFinished();
                }
            }
            return true;
        } else if (view == cursor) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                cursorLastX = (int) event.getRawX();
            } else if (MotionEvent.ACTION_MOVE == pointMode) {
                int offsetPositionX = (int) event.getRawX() - cursorLastX;
                if (Math.abs(offsetPositionX) < 1) {
                    cursorLastX = (int) event.getRawX();
                    return true;
                }
                int cursorLeft = ((LayoutParams) cursor.getLayoutParams()).leftMargin + offsetPositionX;
                // Bounds the cursor margin. Example: width 1080 allows margins from 45 + 15 = 60
                // to 1080 - 45 - 60 - 15 = 960.
                if (cursorLeft < handlePadding + handleWidth / 2) {
                    cursorLeft = handlePadding + handleWidth / 2;
                } else if (cursorLeft > viewWidth - handlePadding - horizontalHandleMargin * 2 - handleWidth / 2) {
                    cursorLeft = viewWidth - handlePadding - horizontalHandleMargin * 2 - handleWidth / 2;
                }
                LayoutParams cursorParams = (LayoutParams) cursor.getLayoutParams();
                cursorParams.leftMargin = cursorLeft;
                cursor.setLayoutParams(cursorParams);

                if (selectionListener != null) {
                    // Converts the margin with the same msPerPixel as the handles and clamps the
                    // time to 0 to duration.
                    int cursorLeftMargin = ((LayoutParams) cursor.getLayoutParams()).leftMargin - handlePadding + scrollOffset;
                    long cursorLeftGap = Math.max(0L, Math.min(Math.round(msPerPixel * cursorLeftMargin), duration));
                    selectionListener.onCursorMoved(cursorLeftGap);
                }
                cursorLastX = (int) event.getRawX();
            } else if (MotionEvent.ACTION_UP == pointMode) {
                cursorLastX = 0;
            }
            return true;
        }
        return false;
    }

    private void setSelectMode(int mode) {
        this.selectMode = mode;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setOnVideoSelectionChangedListener(OnVideoSelectionChangedListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setMinClickTime(int minClickTime) {
        // Scales the current minGap by the new over the previous minClickTime, so 186 px becomes
        // 310 px going from 3000 ms to 5000 ms.
        // refreshThumbnails later recomputes minGap from minClickTime directly and replaces this
        // value.
        minGap = Math.round(minGap * minClickTime * 1.0f / this.minClickTime);
        this.minClickTime = minClickTime;
    }

    /**
     * Masks are always hidden here, whatever visibility is passed, while lines, handles and
     * highlight take the given value.
     */
    public void setSelectionVisibility(int visible) {
        topLine.setVisibility(visible);
        bottomLine.setVisibility(visible);
        leftHandle.setVisibility(visible);
        rightHandle.setVisibility(visible);
        highlightBar.setVisibility(visible);
        topBar.setVisibility(INVISIBLE);
        rightMaskText.setVisibility(INVISIBLE);
    }

    /**
     * The cursor exists only after initViews has run.
     */
    public void setCursorVisibility(int visible) {
        cursor.setVisibility(visible);
    }

    /**
     * Stored only; it affects the thumbnail step and scale on the next refreshThumbnails, from
     * setVideoPath, setTemplate or the first layout.
     */
    public void setMaxSelectedDuration(long maxSelectedDuration) {
        this.maxSelectedDuration = maxSelectedDuration;
    }

    /**
     * Stores the source and duration, loads thumbnails if the views exist, then lays out the masks
     * from the current selection.
     */
    public void setVideoPath(String videoPath, long duration, String thumbnailKey) {
        this.videoPath = videoPath;
        this.duration = duration;
        this.thumbnailKey = thumbnailKey;
        refreshThumbnails();
        updateLayout();
    }

    /**
     * Same flow as setVideoPath; the template is used only while videoPath is empty.
     */
    public void setTemplate(TemplateModel templateModel, long duration, String thumbnailKey) {
        this.templateModel = templateModel;
        this.duration = duration;
        this.thumbnailKey = thumbnailKey;
        refreshThumbnails();
        updateLayout();
    }

    /**
     * Arrays of any length other than two are ignored apart from the final updateLayout. The
     * labels always show the values passed in.
     */
    public void setSelection(long[] selection) {
        if (selection != null && selection.length == 2) {
            if (selection[0] >= 0) {
                this.selectionStart = selection[0];
            }
            // A negative start or an end beyond duration leaves the stored value unchanged, so the
            // handles keep that side's previous position.
            if (selection[1] <= duration) {
                this.selectionEnd = selection[1];
            }
            TextView leftText = startTimeText;
            TextView rightText = endTimeText;
            if (leftText != null && rightText != null) {
                leftText.setText((timeFormat.format(selection[0] * 1.0f / 1000) + "s"));
                rightText.setText(timeFormat.format(selection[1] * 1.0f / 1000) + "s");
            }
        }
        updateLayout();
    }

    public void setLeftPadding(int leftPadding) {

    }

    public void setRightPadding(int rightPadding) {
    }

    /**
     * Callbacks from this view, all made from its touch handling or its setup, with times in
     * milliseconds.
     */
    public interface OnVideoSelectionChangedListener {
        /**
         * selection changed
         *
         * @param selectMode selection which mode be selected currently
         * @param start      position in ms selected
         * @param end        position in ms selected
         */
        void onSelectionChanged(int selectMode, long start, long end);

        /**
         * Declared for implementers but not called anywhere in this view.
         */
        @Deprecated
        void onRangeChanged(long start, long end);

        /**
         * 控件初始化完成时回调
         */
        void onReady();

        /**
         * 更新cursor时回调
         */
        void onCursorMoved(long position);

        /**
         * 松手回调
         */
        void onSelectionFinished();
    }
}
