/*
 * Text field that draws a strip of tappable images on any of its four sides: left and right images
 * sit in a row, top and bottom images in a column. Each side's setter merges its drawables into
 * one bitmap, records each image's rectangle inside it, and widens that side's padding so the text
 * moves inward. The overridden padding getters derive those insets from the current drawables and
 * the padding captured at construction. onDraw places each merged bitmap by gravity in the band
 * between that baseline and the text, and stores where it landed. A touch clicks an image only
 * when the side hit on ACTION_DOWN also contains the ACTION_UP point, judged against those stored
 * positions; until the first draw they sit at the view's top-left corner.
 */
package com.meituan.epassport.base.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.LinearLayout.OrientationMode;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.meituan.epassport.base.R;

import java.util.Locale;

public class MultipleDrawableEditText extends AppCompatAutoCompleteTextView {
    public static final boolean DEBUG = false;
    public static final String TAG = MultipleDrawableEditText.class.getSimpleName();
    /**
     * Fallback gap between a side's image strip and the text, read from the dp_3 dimension; onDraw
     * subtracts it from the side's inset so the strip stops this far short of the text.
     */
    protected final int defaultDrawablePadding = getResources().getDimensionPixelSize(R.dimen.dp_3);
    /**
     * Fallback gap between neighbouring images in one strip.
     */
    protected final int defaultDrawableSpace = getResources().getDimensionPixelSize(R.dimen.dp_5);
    /**
     * Fallback width and height given to each image by setLeftDrawables, setTopDrawables,
     * setRightDrawables and setBottomDrawables.
     */
    protected final int defaultDrawableSize = getResources().getDimensionPixelSize(R.dimen.dp_15);

    /**
     * Drawables last passed to each side's setter; the padding getters iterate them, and null or
     * empty means the side adds no inset.
     */
    private Drawable[] leftDrawables;
    private Drawable[] topDrawables;
    private Drawable[] rightDrawables;
    private Drawable[] bottomDrawables;

    /**
     * Per-image sizes as {width, height} pairs in pixels, parallel to the drawable arrays; a null
     * array or null entry falls back to the drawable's intrinsic size. When non-null, an array
     * needs at least as many entries as its drawables.
     */
    private int[][] leftSizes;
    private int[][] topSizes;
    private int[][] rightSizes;
    private int[][] bottomSizes;

    /**
     * Per-image click listeners matched by index; a shorter array or a null entry leaves that
     * image without a callback.
     */
    private OnClickListener[] leftListeners;
    private OnClickListener[] topListeners;
    private OnClickListener[] rightListeners;
    private OnClickListener[] bottomListeners;

    /**
     * True while the side holds a merged bitmap, as set by that side's setter; onDraw draws only
     * enabled sides and updatePadding keeps the computed inset only for them.
     */
    public boolean leftEnabled;
    public boolean topEnabled;
    public boolean rightEnabled;
    public boolean bottomEnabled;

    /**
     * Each side's images merged into a single bitmap, or null when the side has none.
     */
    private MergeDrawable leftMergeDrawable;
    private MergeDrawable topMergeDrawable;
    private MergeDrawable rightMergeDrawable;
    private MergeDrawable bottomMergeDrawable;

    /**
     * Per-side gap between strip and text (padding) and between images (space), overridable from
     * XML attributes or the WithLayout setters.
     */
    private int leftPadding = defaultDrawablePadding;
    private int leftSpace = defaultDrawableSpace;
    private int topPadding = defaultDrawablePadding;
    private int topSpace = defaultDrawableSpace;
    private int rightPadding = defaultDrawablePadding;
    private int rightSpace = defaultDrawableSpace;
    private int bottomPadding = defaultDrawablePadding;
    private int bottomSpace = defaultDrawableSpace;

    /**
     * Size given to each image by the setters that take no sizes, overridable from XML.
     */
    private int drawablesWidth = defaultDrawableSize;
    private int drawablesHeight = defaultDrawableSize;

    private Paint paint;
    /**
     * Padding the view had before any images, taken at construction; the padding getters add image
     * strips onto it and onDraw starts each strip at its outer edge.
     */
    private Rect contentPadding;
    /**
     * Reused by onDraw for each side's drawing band so no Rect is allocated per frame.
     */
    private Rect drawRect = new Rect();

    /**
     * One side's merged images: bitmap holds them all, itemRects gives each image's rectangle in
     * bitmap coordinates, and bounds is where the bitmap sits in the view, rewritten by every
     * onDraw and read by touch handling.
     */
    private static class MergeDrawable {
        Bitmap bitmap;
        Rect bounds;
        Rect[] itemRects;
        @OrientationMode
        int orientation;
        int gravity;
        private Rect sourceRect;

        /**
         * Reuses one Rect covering the whole bitmap so drawing each frame allocates nothing.
         */
        private Rect getSourceRect() {
            if (sourceRect == null) {
                sourceRect = new Rect();
            }
            sourceRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            return sourceRect;
        }
    }

    public MultipleDrawableEditText(Context context) {
        super(context);

        // No attributes in code-only construction, so the default padding, space and sizes stay.
        initAttributes(null);
    }

    public MultipleDrawableEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public MultipleDrawableEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    /**
     * Captures the raw padding and reads optional XML dimensions; each missing attribute keeps its
     * default.
     */
    private void initAttributes(AttributeSet attrs) {
        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStrokeWidth(3f);

        // super.getPaddingLeft() and the others bypass the overrides below, so this records the
        // plain padding without any image strip.
        contentPadding = new Rect(super.getPaddingLeft(), super.getPaddingTop(), super.getPaddingRight(), super.getPaddingBottom());

        if (attrs != null) {
            TypedArray styles = getContext().obtainStyledAttributes(attrs, R.styleable.MultipleDrawableEditText);

            leftPadding = styles.getDimensionPixelSize(R.styleable.MultipleDrawableEditText_ep_drawablePaddingLeft, defaultDrawablePadding);
            topPadding = styles.getDimensionPixelSize(R.styleable.MultipleDrawableEditText_ep_drawablePaddingTop, defaultDrawablePadding);
            rightPadding = styles.getDimensionPixelSize(R.styleable.MultipleDrawableEditText_ep_drawablePaddingRight, defaultDrawablePadding);
            bottomPadding = styles.getDimensionPixelSize(R.styleable.MultipleDrawableEditText_ep_drawablePaddingBottom, defaultDrawablePadding);

            leftSpace = styles.getDimensionPixelSize(R.styleable.MultipleDrawableEditText_ep_drawableSpaceLeft, defaultDrawableSpace);
            topSpace = styles.getDimensionPixelSize(R.styleable.MultipleDrawableEditText_ep_drawableSpaceTop, defaultDrawableSpace);
            rightSpace = styles.getDimensionPixelSize(R.styleable.MultipleDrawableEditText_ep_drawableSpaceRight, defaultDrawableSpace);
            bottomSpace = styles.getDimensionPixelSize(R.styleable.MultipleDrawableEditText_ep_drawableSpaceBottom, defaultDrawableSpace);

            drawablesWidth = styles.getDimensionPixelSize(R.styleable.MultipleDrawableEditText_ep_drawablesWidth, defaultDrawableSize);
            drawablesHeight = styles.getDimensionPixelSize(R.styleable.MultipleDrawableEditText_ep_drawablesHeight, defaultDrawableSize);

            // TypedArray instances are pooled and must be recycled after reading.
            styles.recycle();
        }
    }

    /**
     * Places the merged bitmap at its natural size inside drawRect and writes the result into
     * drawableRect, which onDraw passes as the side's bounds. Example with CENTER: drawRect top
     * 10, height 40 and a 15-pixel-high bitmap give top 10 + (40 - 15) / 2 = 22 by integer
     * division. An unmatched gravity falls back to top-left; a bitmap larger than drawRect gets a
     * negative offset and extends past it.
     */
    private void layoutDrawable(MergeDrawable drawable, Rect drawRect, int gravity, Rect drawableRect) {
        // vertical position by gravity
        int top;
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.CENTER_VERTICAL: {
                top = drawRect.top + (drawRect.height() - drawable.bitmap.getHeight()) / 2;
                break;
            }
            case Gravity.BOTTOM: {
                top = drawRect.top + drawRect.height() - drawable.bitmap.getHeight();
                break;
            }
            case Gravity.TOP:
            default: {
                top = drawRect.top;
                break;
            }
        }

        // horizontal position by gravity
        int left;
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL: {
                left = drawRect.left + (drawRect.width() - drawable.bitmap.getWidth()) / 2;
                break;
            }
            case Gravity.RIGHT: {
                left = drawRect.left + drawRect.width() - drawable.bitmap.getWidth();
                break;
            }
            case Gravity.LEFT:
            default: {
                left = drawRect.left;
                break;
            }
        }

        drawableRect.set(left, top, left + drawable.bitmap.getWidth(), top + drawable.bitmap.getHeight());
    }

    /**
     * Enabled sides push their computed inset into the view; the rest fall back to the baseline.
     * setPadding makes the text lay out again inside the new insets.
     */
    private void updatePadding() {
        setPadding(
                leftEnabled ? getPaddingLeft() : contentPadding.left,
                topEnabled ? getPaddingTop() : contentPadding.top,
                rightEnabled ? getPaddingRight() : contentPadding.right,
                bottomEnabled ? getPaddingBottom() : contentPadding.bottom
        );
    }

    /**
     * Fills mergeDrawable.itemRects with each image's place inside the merged bitmap, using the
     * canvas size createMergeDrawable just summed. Example row with space 5 and sizes {15,15} then
     * {20,10}: canvas 40 x 15, rects (0,0,15,15) and (20,2,40,12), the second centered vertically
     * by (15 - 10) / 2 = 2.
     */
    private void layoutItems(Drawable[] drawables, @OrientationMode int orientation, int[][] sizes, int space, int canvasWidth, int canvasHeight, MergeDrawable mergeDrawable) {
        if (orientation == LinearLayout.HORIZONTAL) {
            for (int i = 0, left = 0; i < drawables.length; i++) {
                Drawable drawable = drawables[i];
                Rect itemRect;
                // Explicit size wins over intrinsic size, the same choice as the sizing pass in
                // createMergeDrawable, so the rects fit the canvas exactly.
                if (sizes != null && sizes[i] != null) {
                    int top = (canvasHeight - sizes[i][1]) / 2;
                    itemRect = new Rect(
                            left,
                            top,
                            left + sizes[i][0],
                            top + sizes[i][1]
                    );
                } else {
                    int top = (canvasHeight - drawable.getIntrinsicHeight()) / 2;
                    itemRect = new Rect(
                            left,
                            top,
                            left + drawable.getIntrinsicWidth(),
                            top + drawable.getIntrinsicHeight()
                    );
                }
                mergeDrawable.itemRects[i] = itemRect;
                // Advance past this image and one gap; the gap after the last image lands outside
                // the canvas and is never used.
                left += mergeDrawable.itemRects[i].width() + space;
            }

        } else {
            // Columns mirror the row case: y advances by height plus space and each image is
            // centered horizontally.
            for (int i = 0, top = 0; i < drawables.length; i++) {
                Drawable drawable = drawables[i];
                Rect itemRect;
                if (sizes != null && sizes[i] != null) {
                    int left = (canvasWidth - sizes[i][0]) / 2;
                    itemRect = new Rect(
                            left,
                            top,
                            left + sizes[i][0],
                            top + sizes[i][1]
                    );
                } else {
                    int left = (canvasWidth - drawable.getIntrinsicWidth()) / 2;
                    itemRect = new Rect(
                            left,
                            top,
                            left + drawable.getIntrinsicWidth(),
                            top + drawable.getIntrinsicHeight()
                    );
                }
                mergeDrawable.itemRects[i] = itemRect;
                top += mergeDrawable.itemRects[i].height() + space;
            }
        }
    }

    /**
     * Renders the drawable at intrinsic size, then scales that bitmap into rect, so explicit sizes
     * stretch or shrink the image.
     */
    private void drawDrawable(Canvas canvas, Drawable drawable, Rect rect) {
        Bitmap bitmap = drawableToBitmap(drawable);
        Rect sourceRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawBitmap(bitmap, sourceRect, rect, null);
    }

    // 这里不能按照drawable的个数比例等分了，有可能drawable的大小是不一样的
    private MergeDrawable createMergeDrawable(Drawable[] drawables, @OrientationMode int orientation, int[][] sizes, int space) {
        // Sizes the canvas, then lets layoutItems place the images. A row is as wide as all widths
        // plus a gap between each pair and as tall as the tallest image; a column swaps the roles
        // of width and height. Example column of two 15 x 15 images, space 5: height 15 + 5 + 15 +
        // 5 - 5 = 35, width 15. The totals must be positive, since Bitmap.createBitmap rejects
        // sizes of zero or less.
        MergeDrawable result = new MergeDrawable();
        result.itemRects = new Rect[drawables.length];
        result.orientation = orientation;

        int canvasWidth = 0;
        int canvasHeight = 0;
        if (orientation == LinearLayout.HORIZONTAL) {
            for (int i = 0; i < drawables.length; i++) {
                Drawable drawable = drawables[i];
                if (sizes != null && sizes[i] != null) {
                    canvasWidth += sizes[i][0];
                    if (canvasHeight < sizes[i][1]) {
                        canvasHeight = sizes[i][1];
                    }
                } else {
                    canvasWidth += drawable.getIntrinsicWidth();
                    if (canvasHeight < drawable.getIntrinsicHeight()) {
                        canvasHeight = drawable.getIntrinsicHeight();
                    }
                }
                canvasWidth += space;
            }
            // Remove the gap added after the last image so gaps sit only between images.
            canvasWidth -= space;

        } else {
            for (int i = 0; i < drawables.length; i++) {
                Drawable drawable = drawables[i];
                if (sizes != null && sizes[i] != null) {
                    canvasHeight += sizes[i][1];

                    if (canvasWidth < sizes[i][0]) {
                        canvasWidth = sizes[i][0];
                    }
                } else {
                    canvasHeight += drawable.getIntrinsicHeight();
                    if (canvasWidth < drawable.getIntrinsicWidth()) {
                        canvasWidth = drawable.getIntrinsicWidth();
                    }
                }

                canvasHeight += space;
            }
            canvasHeight -= space;
        }

        layoutItems(drawables, orientation, sizes, space, canvasWidth, canvasHeight, result);

        // A new ARGB_8888 bitmap starts transparent, so gaps and the area around smaller images
        // stay see-through over the field.
        Bitmap canvasBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasBitmap);

        for (int i = 0; i < drawables.length; i++) {
            drawDrawable(canvas, drawables[i], result.itemRects[i]);
        }

        result.bitmap = canvasBitmap;
        return result;
    }

    // side touched on ACTION_DOWN: 1 left, 2 top, 3 right, 4 bottom, -1 none
    int touchedArea;
    /**
     * Runs on ACTION_DOWN and records which side's drawn bounds contain the point, checking left,
     * top, right, bottom; the first match wins. A true result consumes the down event, which keeps
     * the later ACTION_UP coming to this view.
     */
    private boolean hitTestDrawables(int x, int y) {

        if (leftMergeDrawable != null && leftMergeDrawable.bounds != null && leftMergeDrawable.bounds.contains(x, y)) {
            touchedArea = 1;
            return true;

        } else if (topMergeDrawable != null && topMergeDrawable.bounds != null && topMergeDrawable.bounds.contains(x, y)) {
            touchedArea = 2;
            return true;

        } else if (rightMergeDrawable != null && rightMergeDrawable.bounds != null && rightMergeDrawable.bounds.contains(x, y)) {
            touchedArea = 3;
            return true;

        } else if (bottomMergeDrawable != null && bottomMergeDrawable.bounds != null && bottomMergeDrawable.bounds.contains(x, y)) {
            touchedArea = 4;
            return true;

        }

        touchedArea = -1;
        return false;
    }

    /**
     * Runs on ACTION_UP. Each side check also requires touchedArea to name that side, so a press
     * that starts on one strip and ends on another, or ends off the strip, clicks nothing.
     * touchedArea is cleared only when nothing matched.
     */
    private boolean onDrawableTouchUp(int x, int y) {

        if (checkLeftTouch(x, y)) {
            return true;
        } else if (checkRightTouch(x, y)) {
            return true;
        } else if (checkTopTouch(x, y)) {
            return true;
        } else if (checkBottomTouch(x, y)) {
            return true;
        }

        touchedArea = -1;
        return false;
    }

    /**
     * Shifts the view-space point by the bounds origin into bitmap coordinates, which match
     * itemRects because the bitmap is drawn at its natural size. Returns true even when the point
     * falls in a gap between images, so the release is still consumed.
     */
    private boolean clickBottomItems(int x, int y) {
        if (bottomMergeDrawable == null || bottomMergeDrawable.itemRects == null || bottomMergeDrawable.itemRects.length == 0) {
            return false;
        }

        int offsetX = x - bottomMergeDrawable.bounds.left;
        int offsetY = y - bottomMergeDrawable.bounds.top;

        for (int i = 0; i < bottomMergeDrawable.itemRects.length; i++) {
            if (bottomMergeDrawable.itemRects[i].contains(offsetX, offsetY)) {
                // hit test success
                if (bottomListeners != null && bottomListeners.length > i && bottomListeners[i] != null) {
                    bottomListeners[i].onClick(this);
                }
            }
        }

        return true;
    }

    /**
     * Matches only when the point lies inside the drawn bounds and the press also began on the
     * bottom side (touchedArea 4).
     */
    private boolean checkBottomTouch(int x, int y) {
        if (bottomMergeDrawable == null || bottomMergeDrawable.bounds == null) {
            return false;
        }

        if (bottomMergeDrawable.bounds.contains(x, y) && touchedArea == 4) {
            return clickBottomItems(x, y);
        }

        return false;
    }

    /**
     * Same mapping as clickBottomItems, applied to the left strip.
     */
    private boolean clickLeftItems(int x, int y) {
        if (leftMergeDrawable == null || leftMergeDrawable.itemRects == null || leftMergeDrawable.itemRects.length == 0) {
            return false;
        }

        int offsetX = x - leftMergeDrawable.bounds.left;
        int offsetY = y - leftMergeDrawable.bounds.top;

        for (int i = 0; i < leftMergeDrawable.itemRects.length; i++) {
            if (leftMergeDrawable.itemRects[i].contains(offsetX, offsetY)) {
                // hit test success
                if (leftListeners != null && leftListeners.length > i && leftListeners[i] != null) {
                    leftListeners[i].onClick(this);
                }
            }
        }

        return true;
    }

    /**
     * Left side is touchedArea 1.
     */
    private boolean checkLeftTouch(int x, int y) {
        if (leftMergeDrawable == null || leftMergeDrawable.bounds == null) {
            return false;
        }

        if (leftMergeDrawable.bounds.contains(x, y) && touchedArea == 1) {
            return clickLeftItems(x, y);
        }

        return false;
    }

    /**
     * Same mapping as clickBottomItems, applied to the right strip.
     */
    private boolean clickRightItems(int x, int y) {
        if (rightMergeDrawable == null || rightMergeDrawable.itemRects == null || rightMergeDrawable.itemRects.length == 0) {
            return false;
        }

        int offsetX = x - rightMergeDrawable.bounds.left;
        int offsetY = y - rightMergeDrawable.bounds.top;

        for (int i = 0; i < rightMergeDrawable.itemRects.length; i++) {
            if (rightMergeDrawable.itemRects[i].contains(offsetX, offsetY)) {
                // hit test success
                if (rightListeners != null && rightListeners.length > i && rightListeners[i] != null) {
                    rightListeners[i].onClick(this);
                }
            }
        }

        return true;
    }

    /**
     * Right side is touchedArea 3.
     */
    private boolean checkRightTouch(int x, int y) {
        if (rightMergeDrawable == null || rightMergeDrawable.bounds == null) {
            return false;
        }

        if (rightMergeDrawable.bounds.contains(x, y) && touchedArea == 3) {
            return clickRightItems(x, y);
        }

        return false;
    }

    /**
     * Same mapping as clickBottomItems, applied to the top strip.
     */
    private boolean clickTopItems(int x, int y) {
        if (topMergeDrawable == null || topMergeDrawable.itemRects == null || topMergeDrawable.itemRects.length == 0) {
            return false;
        }

        int offsetX = x - topMergeDrawable.bounds.left;
        int offsetY = y - topMergeDrawable.bounds.top;

        for (int i = 0; i < topMergeDrawable.itemRects.length; i++) {
            if (topMergeDrawable.itemRects[i].contains(offsetX, offsetY)) {
                // hit test success
                if (topListeners != null && topListeners.length > i && topListeners[i] != null) {
                    topListeners[i].onClick(this);
                }
            }
        }

        return true;
    }

    /**
     * Top side is touchedArea 2.
     */
    private boolean checkTopTouch(int x, int y) {
        if (topMergeDrawable == null || topMergeDrawable.bounds == null) {
            return false;
        }

        if (topMergeDrawable.bounds.contains(x, y) && touchedArea == 2) {
            return clickTopItems(x, y);
        }

        return false;
    }

    /**
     * Gives every image drawablesWidth x drawablesHeight. With null or empty drawables, topSizes
     * is passed on unchanged and the side is cleared downstream.
     */
    public MultipleDrawableEditText setTopDrawables(@Nullable Drawable[] drawables, OnClickListener[] listeners) {
        if (drawables != null && drawables.length > 0) {
            topSizes = new int[drawables.length][];
            for (int i = 0; i < topSizes.length; i++) {
                topSizes[i] = new int[2];
                topSizes[i][0] = drawablesWidth;
                topSizes[i][1] = drawablesHeight;
            }
        }
        return setTopDrawablesWithSizes(drawables, topSizes, listeners);
    }

    /**
     * Keeps CENTER gravity and the side's current padding and space.
     */
    public MultipleDrawableEditText setTopDrawablesWithSizes(@Nullable Drawable[] drawables, int[][] sizes, OnClickListener[] listeners) {
        return setTopDrawablesWithLayout(drawables, sizes, Gravity.CENTER, topPadding, topSpace, listeners);
    }

    /**
     * Stores the arguments, then rebuilds the merged bitmap or, for null or empty drawables,
     * clears the side. bounds starts at the view's origin with the bitmap's size and gets its real
     * place on the next onDraw. Returns this so calls can be chained.
     */
    public MultipleDrawableEditText setTopDrawablesWithLayout(@Nullable Drawable[] drawables, int[][] sizes, int gravity, int padding, int space, OnClickListener[] listeners) {
        this.topDrawables = drawables;
        this.topSizes = sizes;
        this.topPadding = padding;
        this.topSpace = space;
        this.topListeners = listeners;

        if (drawables == null || drawables.length <= 0) {
            topMergeDrawable = null;
            topEnabled = false;
        } else {
            // Top and bottom images stack in a column.
            topMergeDrawable = createMergeDrawable(drawables, LinearLayout.VERTICAL, sizes, space);
            topEnabled = true;
            topMergeDrawable.gravity = gravity;
            topMergeDrawable.bounds = new Rect(0, 0, topMergeDrawable.bitmap.getWidth(), topMergeDrawable.bitmap.getHeight());
        }

        updatePadding();
        invalidate();
        return this;
    }

    /**
     * Same sizing as setTopDrawables, for the bottom side.
     */
    public MultipleDrawableEditText setBottomDrawables(@Nullable Drawable[] drawables, OnClickListener[] listeners) {
        if (drawables != null && drawables.length > 0) {
            bottomSizes = new int[drawables.length][];
            for (int i = 0; i < bottomSizes.length; i++) {
                bottomSizes[i] = new int[2];
                bottomSizes[i][0] = drawablesWidth;
                bottomSizes[i][1] = drawablesHeight;
            }
        }
        return setBottomDrawablesWithSizes(drawables, bottomSizes, listeners);
    }

    public MultipleDrawableEditText setBottomDrawablesWithSizes(@Nullable Drawable[] drawables, int[][] sizes, OnClickListener[] listeners) {
        return setBottomDrawablesWithLayout(drawables, sizes, Gravity.CENTER, bottomPadding, bottomSpace, listeners);
    }

    /**
     * Same flow as setTopDrawablesWithLayout; bottom images also stack in a column.
     */
    public MultipleDrawableEditText setBottomDrawablesWithLayout(@Nullable Drawable[] drawables, int[][] sizes, int gravity, int padding, int space, OnClickListener[] listeners) {
        this.bottomDrawables = drawables;
        this.bottomSizes = sizes;
        this.bottomPadding = padding;
        this.bottomSpace = space;
        this.bottomListeners = listeners;

        if (drawables == null || drawables.length <= 0) {
            bottomMergeDrawable = null;
            bottomEnabled = false;
        } else {
            bottomMergeDrawable = createMergeDrawable(drawables, LinearLayout.VERTICAL, sizes, space);
            bottomEnabled = true;
            bottomMergeDrawable.gravity = gravity;
            bottomMergeDrawable.bounds = new Rect(0, 0, bottomMergeDrawable.bitmap.getWidth(), bottomMergeDrawable.bitmap.getHeight());
        }

        updatePadding();
        invalidate();
        return this;
    }

    /**
     * Same sizing as setTopDrawables, for the left side.
     */
    public MultipleDrawableEditText setLeftDrawables(@Nullable Drawable[] drawables, OnClickListener[] listeners) {
        if (drawables != null && drawables.length > 0) {
            leftSizes = new int[drawables.length][];
            for (int i = 0; i < leftSizes.length; i++) {
                leftSizes[i] = new int[2];
                leftSizes[i][0] = drawablesWidth;
                leftSizes[i][1] = drawablesHeight;
            }
        }
        return setLeftDrawablesWithSizes(drawables, leftSizes, listeners);
    }

    public MultipleDrawableEditText setLeftDrawablesWithSizes(@Nullable Drawable[] drawables, int[][] sizes, OnClickListener[] listeners) {
        return setLeftDrawablesWithLayout(drawables, sizes, Gravity.CENTER, leftPadding, leftSpace, listeners);
    }

    public MultipleDrawableEditText setLeftDrawablesWithLayout(@Nullable Drawable[] drawables, int[][] sizes, int gravity, int padding, int space, OnClickListener[] listeners) {
        this.leftDrawables = drawables;
        this.leftPadding = padding;
        this.leftSpace = space;
        this.leftSizes = sizes;
        this.leftListeners = listeners;

        if (drawables == null || drawables.length <= 0) {
            leftMergeDrawable = null;
            leftEnabled = false;
        } else {
            // Left and right images are merged into a horizontal row.
            leftMergeDrawable = createMergeDrawable(drawables, LinearLayout.HORIZONTAL, sizes, space);
            leftEnabled = true;
            leftMergeDrawable.gravity = gravity;
            leftMergeDrawable.bounds = new Rect(0, 0, leftMergeDrawable.bitmap.getWidth(), leftMergeDrawable.bitmap.getHeight());
        }

        updatePadding();
        invalidate();
        return this;
    }

    /**
     * Same sizing as setTopDrawables, for the right side.
     */
    public MultipleDrawableEditText setRightDrawables(@Nullable Drawable[] drawables, OnClickListener[] listeners) {
        if (drawables != null && drawables.length > 0) {
            rightSizes = new int[drawables.length][];
            for (int i = 0; i < rightSizes.length; i++) {
                rightSizes[i] = new int[2];
                rightSizes[i][0] = drawablesWidth;
                rightSizes[i][1] = drawablesHeight;
            }
        }
        return setRightDrawablesWithSizes(drawables, rightSizes, listeners);
    }

    public MultipleDrawableEditText setRightDrawablesWithSizes(@Nullable Drawable[] drawables, int[][] sizes, OnClickListener[] listeners) {
        return setRightDrawablesWithLayout(drawables, sizes, Gravity.CENTER, rightPadding, rightSpace, listeners);
    }

    /**
     * Same flow as setLeftDrawablesWithLayout, for the right side.
     */
    public MultipleDrawableEditText setRightDrawablesWithLayout(@Nullable Drawable[] drawables, int[][] sizes, int gravity, int padding, int space, OnClickListener[] listeners) {
        this.rightDrawables = drawables;
        this.rightSizes = sizes;
        this.rightPadding = padding;
        this.rightSpace = space;
        this.rightListeners = listeners;

        if (drawables == null || drawables.length <= 0) {
            rightMergeDrawable = null;
            rightEnabled = false;
        } else {
            rightMergeDrawable = createMergeDrawable(drawables, LinearLayout.HORIZONTAL, sizes, space);
            rightEnabled = true;
            rightMergeDrawable.gravity = gravity;
            rightMergeDrawable.bounds = new Rect(0, 0, rightMergeDrawable.bitmap.getWidth(), rightMergeDrawable.bitmap.getHeight());
        }

        updatePadding();
        invalidate();
        return this;
    }

    /**
     * Rasterizes a drawable at its intrinsic size; a drawable reporting -1 or 0 for either
     * dimension cannot be used, since createBitmap rejects non-positive sizes. Opaque drawables
     * get the smaller RGB_565 format; anything with transparency keeps alpha in ARGB_8888.
     * setBounds resets the passed drawable's own bounds to its intrinsic size.
     */
    public Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Baseline bottom padding plus the gap, every image's height and the spaces between them; with
     * no bottom images, just the baseline. This inset lifts the text above the strip and tells
     * onDraw where the strip's band starts.
     */
    @Override
    public int getPaddingBottom() {
        int padding = contentPadding.bottom + bottomPadding;
        if (bottomDrawables != null && bottomDrawables.length > 0) {
            for (int i = 0; i < bottomDrawables.length; i++) {
                Drawable drawable = bottomDrawables[i];
                padding += (bottomSizes != null && bottomSizes[i] != null ? bottomSizes[i][1] : drawable.getIntrinsicHeight());
                padding += bottomSpace;
            }
            padding -= bottomSpace;
        } else {
            padding = contentPadding.bottom;
        }

        return padding;
    }

    /**
     * Example: baseline 10, leftPadding 3, two images 15 wide, leftSpace 5 give 10 + 3 + 15 + 5 +
     * 15 = 48, so text starts 48 pixels in and onDraw's band runs from 10 to 45.
     */
    @Override
    public int getPaddingLeft() {
        int padding = contentPadding.left + leftPadding;
        if (leftDrawables != null && leftDrawables.length > 0) {
            for (int i = 0; i < leftDrawables.length; i++) {
                Drawable drawable = leftDrawables[i];
                padding += (leftSizes != null && leftSizes[i] != null ? leftSizes[i][0] : drawable.getIntrinsicWidth());
                padding += leftSpace;
            }
            padding -= leftSpace;
        } else {
            padding = contentPadding.left;
        }

        return padding;
    }

    /**
     * Mirror of getPaddingLeft for the right strip, using image widths.
     */
    @Override
    public int getPaddingRight() {
        int padding = contentPadding.right + rightPadding;
        if (rightDrawables != null && rightDrawables.length > 0) {
            for (int i = 0; i < rightDrawables.length; i++) {
                Drawable drawable = rightDrawables[i];
                padding += (rightSizes != null && rightSizes[i] != null ? rightSizes[i][0] : drawable.getIntrinsicWidth());
                padding += rightSpace;
            }
            padding -= rightSpace;
        } else {
            padding = contentPadding.right;
        }
        return padding;
    }

    /**
     * Mirror of getPaddingBottom for the top strip, using image heights.
     */
    @Override
    public int getPaddingTop() {
        int padding = contentPadding.top + topPadding;
        if (topDrawables != null && topDrawables.length > 0) {
            for (int i = 0; i < topDrawables.length; i++) {
                Drawable drawable = topDrawables[i];
                padding += (topSizes != null && topSizes[i] != null ? topSizes[i][1] : drawable.getIntrinsicHeight());
                padding += topSpace;
            }
            padding -= topSpace;
        } else {
            padding = contentPadding.top;
        }

        return padding;
    }

    /**
     * Draws the merged bitmaps after the text. Each band runs from the baseline padding to the
     * text edge minus the side's gap, so it is exactly as deep as the strip. Left and right bands
     * span only the text's vertical extent between the top and bottom insets; top and bottom bands
     * span only its horizontal extent. Scroll offsets are added because the canvas is translated
     * by the scroll position, which keeps the strips fixed while the text scrolls.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (leftEnabled) {
            // Hints that the bitmap is about to be drawn so it can be prepared ahead of use.
            leftMergeDrawable.bitmap.prepareToDraw();

            int left = contentPadding.left + getScrollX();
            int top = getPaddingTop() + getScrollY();
            int right = getPaddingLeft() - leftPadding + getScrollX();
            int bottom = getHeight() - getPaddingBottom() + getScrollY();

            drawRect.set(left, top, right, bottom);
            // layoutDrawable stores the placed rectangle in bounds, which the touch handlers then
            // test against.
            layoutDrawable(leftMergeDrawable, drawRect, leftMergeDrawable.gravity, leftMergeDrawable.bounds);
            canvas.drawBitmap(leftMergeDrawable.bitmap, leftMergeDrawable.getSourceRect(), leftMergeDrawable.bounds, null);
        }

        if (rightEnabled) {
            rightMergeDrawable.bitmap.prepareToDraw();

            // Works out to getWidth() minus the baseline minus the strip width, so the band is
            // exactly the strip's width.
            int left = getWidth() - getPaddingRight() + rightPadding + getScrollX();
            int top = getPaddingTop() + getScrollY();
            int right = getWidth() - contentPadding.right + getScrollX();
            int bottom = getHeight() - getPaddingBottom() + getScrollY();

            drawRect.set(left, top, right, bottom);
            layoutDrawable(rightMergeDrawable, drawRect, rightMergeDrawable.gravity, rightMergeDrawable.bounds);
            canvas.drawBitmap(rightMergeDrawable.bitmap, rightMergeDrawable.getSourceRect(), rightMergeDrawable.bounds, null);
        }

        if (topEnabled) {
            topMergeDrawable.bitmap.prepareToDraw();

            int left = getPaddingLeft() + getScrollX();
            int top = contentPadding.top + getScrollY();
            int right = getWidth() - getPaddingRight() + getScrollX();
            // getPaddingTop() minus the gap is the baseline plus the strip height, the strip's
            // inner edge.
            int bottom = getPaddingTop() - topPadding + getScrollY();

            drawRect.set(left, top, right, bottom);
            layoutDrawable(topMergeDrawable, drawRect, topMergeDrawable.gravity, topMergeDrawable.bounds);
            canvas.drawBitmap(topMergeDrawable.bitmap, topMergeDrawable.getSourceRect(), topMergeDrawable.bounds, null);
        }

        if (bottomEnabled) {
            bottomMergeDrawable.bitmap.prepareToDraw();
            int left = getPaddingLeft() + getScrollX();
            // Same derivation as the right side: the band starts the strip's height above the
            // bottom baseline.
            int top = getHeight() - getPaddingBottom() + bottomPadding + getScrollY();
            int right = getWidth() - getPaddingRight() + getScrollX();
            int bottom = getHeight() - contentPadding.bottom + getScrollY();

            drawRect.set(left, top, right, bottom);
            layoutDrawable(bottomMergeDrawable, drawRect, bottomMergeDrawable.gravity, bottomMergeDrawable.bounds);
            canvas.drawBitmap(bottomMergeDrawable.bitmap, bottomMergeDrawable.getSourceRect(), bottomMergeDrawable.bounds, null);
        }
    }

    /**
     * Shifts touch points by the scroll offset into the space the stored bounds use. DOWN and UP
     * go through the strip hit tests; when they report a hit, the short-circuit skips
     * super.onTouchEvent, so the text field's own handling never sees that event. Other actions,
     * and taps outside the strips, reach the normal handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX() + getScrollX();
        int y = (int) event.getY() + getScrollY();

        boolean handle = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handle = hitTestDrawables(x, y);
                break;
            case MotionEvent.ACTION_UP:
                Log.i(TAG, String.format(Locale.getDefault(), "ACTION_UP: x = %d ,y = %d", x, y));
                handle = onDrawableTouchUp(x, y);
                break;
        }

        if (handle || super.onTouchEvent(event)) {
            return true;
        }
        return false;
    }

}
