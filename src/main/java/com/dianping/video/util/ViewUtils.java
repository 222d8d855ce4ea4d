/*
 * Static helpers for Android views: unit conversion between sp, dp and px, color blending and hex
 * formatting, measuring and capturing views, and null-tolerant visibility and enabled toggles.
 * Every method is stateless except the screen-size getters, which share two static fields as a
 * lazily filled cache. The visibility methods funnel into one another: setVisibleOrInvisible goes
 * through applyVisibility, which picks setVisible or setGoneOrInvisible. Most helpers return
 * quietly or give a sentinel (null, 0 or -1) on a null view or context, but some dereference their
 * argument directly and need a non-null one.
 */
package com.dianping.video.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ViewUtils {
    /**
     * Cached screen size in pixels; zero means not yet read, and the first positive reading is
     * kept for all later calls.
     */
    private static int screenWidth = 0;
    private static int screenHeight = 0;

    /**
     * Linear blend per ARGB channel: ratio 0 gives color1 and 1 gives color2, e.g. red 255 and 0
     * at ratio 0.5 gives (int)127.5 = 127; the & 0xff keeps each channel in 0..255.
     */
    public static int blendColors(int color1, int color2, float ratio) {
        int a1 = Color.alpha(color1);
        int r1 = Color.red(color1);
        int g1 = Color.green(color1);
        int b1 = Color.blue(color1);
        int a2 = Color.alpha(color2);
        int r2 = Color.red(color2);
        int g2 = Color.green(color2);
        int b2 = Color.blue(color2);
        return Color.argb((int) (a1 * (1.0f - ratio) + a2 * ratio) & 0xff,
                (int) (r1 * (1.0f - ratio) + r2 * ratio) & 0xff,
                (int) (g1 * (1.0f - ratio) + g2 * ratio) & 0xff,
                (int) (b1 * (1.0f - ratio) + b2 * ratio) & 0xff);
    }

    /**
     * Forces a measure and a layout at the origin at the view's own preferred size, so the view's
     * bounds change as a side effect.
     */
    public static Bitmap captureViewBitmap(View view) {
        if (view == null) {
            return null;
        }
        view.setDrawingCacheEnabled(true);
        // UNSPECIFIED specs let the view take its own preferred size whatever its parent allows.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache(true);
        // The bitmap is made while the drawing cache is still enabled; it is only disabled
        // afterwards.
        Bitmap b = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return b;
    }

    /**
     * SP conversion uses the display metrics, so the user's font scale is included.
     */
    public static float spToPx(Context context, float sp) {
        if (context == null) {
            return sp;
        }
        // With no context the value is returned as is.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * Rounds by adding 0.5 before truncating, e.g. 10 dp at density 2.75 gives 27.5 + 0.5 = 28; a
     * density of 3.0 is assumed if the metrics are null.
     */
    public static int dpToPx(Context context, float dp) {
        if (context == null) {
            return (int) dp;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (dp * (metrics != null ? metrics.density : 3.0f) + 0.5f);
    }

    /**
     * Inverse of dpToPx with the same rounding and 3.0 fallback, e.g. 100 px at density 3 gives
     * 33.3 + 0.5, which truncates to 33.
     */
    public static int pxToDp(Context context, float px) {
        if (context == null) {
            return (int) px;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) ((px / (metrics != null ? metrics.density : 3.0f)) + 0.5f);
    }

    /**
     * Climbs from ancestor through its parents, adding each view's top, until a parent equals
     * current. For example, a top of 10 inside a group with a top of 20 inside current gives 30.
     * Returns -1 when ancestor is null or current is never reached.
     */
    public static int getTopOffsetTo(View current, View ancestor) {
        if (ancestor == null) {
            return -1;
        }
        int distance = 0;
        ViewParent parent = ancestor.getParent();
        while (parent instanceof ViewGroup) {
            distance += ancestor.getTop();
            if (parent == current) {
                return distance;
            }
            ancestor = (View) parent;
            parent = ancestor.getParent();
        }
        return -1;
    }

    public static void disableKeyListener(EditText editText) {
        if (editText == null) {
            return;
        }
        editText.setKeyListener(null);
    }

    /**
     * Maps 0..1 to 0..255 by truncation, e.g. 0.5 gives 127.
     */
    public static void setImageAlphaFraction(ImageView iv, float alphaFraction) {
        setImageAlphaValue(iv, (int) (alphaFraction * 255.0f));
    }

    public static void setImageAlphaValue(ImageView iv, int alphaValue) {
        iv.setImageAlpha(alphaValue);
    }

    public static void setTextOrHide(TextView tv, String textValue) {
        if (TextUtils.isEmpty(textValue)) {
            // GONE rather than INVISIBLE, so null or empty text also frees the view's space.
            tv.setVisibility(View.GONE);
            return;
        }
        tv.setText(textValue);
        tv.setVisibility(View.VISIBLE);
    }

    /**
     * The view's layout params must be MarginLayoutParams or the cast throws.
     */
    public static int getHorizontalMargin(View view) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        return lp.leftMargin + lp.rightMargin;
    }

    /**
     * Measures only the text with the view's paint, so padding and drawables are not counted; -1
     * signals a null view.
     */
    public static int getTextWidth(TextView view) {
        if (view == null) {
            return -1;
        }
        return (int) view.getPaint().measureText(view.getText().toString());
    }

    /**
     * A null context returns 0 even when a width is already cached.
     */
    public static int getScreenWidth(Context context) {
        if (context == null) {
            return 0;
        }
        if (screenWidth > 0) {
            return screenWidth;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        // If there is no display the cache stays zero and the next call tries again.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            display.getMetrics(metrics);
            screenWidth = metrics.widthPixels;
        }
        return screenWidth;
    }

    public static int getScreenHeight(Context context) {
        if (context == null) {
            return 0;
        }
        if (screenHeight > 0) {
            return screenHeight;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            display.getMetrics(metrics);
            screenHeight = metrics.heightPixels;
        }
        return screenHeight;
    }

    public static void setVisibilityValue(View view, int visibility) {
        if (view == null) {
            return;
        }
        view.setVisibility(visibility);
    }

    /**
     * isGone chooses GONE, which frees the layout space, over INVISIBLE, which keeps it.
     */
    public static void setGoneOrInvisible(View view, boolean isGone) {
        if (view == null) {
            return;
        }
        view.setVisibility(isGone ? View.GONE : View.INVISIBLE);
    }

    public static void setVisibleOrInvisible(View view, boolean isVisible) {
        applyVisibility(view, isVisible, false);
    }

    /**
     * True always means VISIBLE; false means GONE or INVISIBLE depending on goneIfFalse.
     */
    public static void applyVisibility(View view, boolean value, boolean goneIfFalse) {
        if (value) {
            setVisible(view);
        } else {
            setGoneOrInvisible(view, goneIfFalse);
        }
    }

    public static void setVisible(View view) {
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
    }

    public static void setInvisible(View view) {
        setGoneOrInvisible(view, false);
    }

    /**
     * Returns the removed children in their original order, or null for a null group or one with
     * no children.
     */
    public static List<View> removeAllChildren(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return null;
        }
        int childrenCount = viewGroup.getChildCount();
        List<View> childrenCache = null;
        if (childrenCount > 0) {
            childrenCache = new ArrayList<>();
            for (int i = 0; i < childrenCount; i++) {
                // Always takes index 0 because each removal shifts the remaining children down.
                View childView = viewGroup.getChildAt(0);
                viewGroup.removeView(childView);
                childrenCache.add(childView);
            }
        }
        return childrenCache;
    }

    public static int measureWidth(View view) {
        if (view == null) {
            return 0;
        }
        // Unconstrained measure, so the result is the view's preferred width whatever its parent
        // would allow.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }

    public static int measureHeight(View view) {
        if (view == null) {
            return 0;
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    /**
     * The text stays set on the view; the measured width includes the view's padding.
     */
    public static int measureTextWidth(TextView textView, String text) {
        textView.setText(text);
        textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return textView.getMeasuredWidth();
    }

    public static int measureTextWidthWithSize(TextView textView, String text, int textSizeSp) {
        textView.setText(text);
        // The new size stays on the view after measuring.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) textSizeSp);
        textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return textView.getMeasuredWidth();
    }

    /**
     * x and y must be screen coordinates, because the bounds come from getLocationOnScreen.
     */
    public static boolean isPointInView(float x, float y, View view) {
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        int left = loc[0];
        int top = loc[1];
        // Edges count as outside: with left 100 and width 50, x = 100 and x = 150 are rejected and
        // x = 149.5 is accepted.
        if (x <= ((float) left) || x >= ((float) (view.getWidth() + left)) || y <= ((float) top) || y >= ((float) (view.getHeight() + top))) {
            return false;
        }
        return true;
    }

    public static boolean isVisible(View view) {
        if (view == null) {
            return false;
        }
        return view.getVisibility() == View.VISIBLE;
    }

    public static void disableView(View view) {
        if (view == null) {
            return;
        }
        view.setEnabled(false);
    }

    public static void enableView(View view) {
        if (view == null) {
            return;
        }
        view.setEnabled(true);
    }

    public static String toHexColor(int color) {
        // Masking with 0xFFFFFF drops alpha and keeps six uppercase hex digits, e.g. 0x80FF0000
        // gives "#FF0000".
        return String.format("#%06X", new Object[]{Integer.valueOf(16777215 & color)});
    }
}
