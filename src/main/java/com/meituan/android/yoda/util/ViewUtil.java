/*
 * Static helpers for Android views and windows: view ids, showing and hiding the soft keyboard,
 * text and font measurement, shrinking text to fit its parent, tinting progress bars, and status
 * bar and soft input setup. Status bar height, screen size and content size are read once and kept
 * in static fields, so later calls return the first result whatever context is passed. Content
 * size is built from the cached screen size minus the status bar height. The keyboard and status
 * bar helpers swallow any Throwable.
 */
package com.meituan.android.yoda.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

public class ViewUtil {

    /**
     * Zero means not yet read; if the resource is missing it stays zero and the lookup repeats on
     * every call.
     */
    private static int statusBarHeight;
    /**
     * Set on the first getContentSize call and then returned as the same array, so every caller
     * shares one instance.
     */
    private static int[] contentSize;
    private static int[] screenSize;


    // view.getId()如果是-1就设置一个
    // 仍然没有id时退回到view.hashCode()
    public static int getViewIdOrHash(View activeView) {
        if (activeView == null) {
            return -1;
        }

        // -1 is View.NO_ID; assigning a generated id makes repeated calls for the same view return
        // the same value.
        if (activeView.getId() == -1) {
            activeView.setId(View.generateViewId());
        }

        return activeView.getId() != -1 ? activeView.getId() : activeView.hashCode();
    }

    public static void hideKeyboard(View view) {
        try {
            Context appContext = view.getContext().getApplicationContext();
            InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The hide request is skipped when the input method is not active; flag 0 adds no
            // extra hide options.
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
        } catch (Throwable e) {
            // ignore
        }
    }

    public static void showKeyboard(View view){
        try {
            Context appContext = view.getContext().getApplicationContext();
            InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flag 0 requests the keyboard without SHOW_IMPLICIT or SHOW_FORCED.
            imm.showSoftInput(view, 0);
        } catch (Throwable e) {
            // ignore
        }
    }


    @Deprecated
    public static int getTextHeight(TextPaint paint, String text) {
        return measureTextHeight(paint, text, new Rect());
    }

    public static int measureTextHeight(TextPaint paint, String text, Rect rect) {
        // The bounds go into the caller's Rect, so a reused Rect avoids allocation; the height is
        // the tight ink box of this text, not ascent to descent.
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.height();
    }

    @Deprecated
    public static int getWindowDepth(Activity activity) {
        int format = activity.getWindow().getAttributes().format;
        return 24;
    }

    public static int getStatusBarHeight(Context context) {
        if (statusBarHeight > 0) {
            return statusBarHeight;
        }

        Resources resources = context.getResources();
        // The framework dimension is looked up by name at runtime; an identifier of 0 means it was
        // not found.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(resourceId);
        }

        return statusBarHeight;
    }

    public static void ensureViewId(View view) {
        if (view != null && view.getId() == View.NO_ID) {
            view.setId(View.generateViewId());
        }
    }

    public static void shrinkTextToFit(TextView text) {
        if (text == null || text.getParent() == null || text.getPaint() == null || TextUtils.isEmpty(text.getText())) {
            return;
        }
        final ViewGroup parent = (ViewGroup) text.getParent();
        final String content = text.getText().toString();
        // Posting defers the work until after layout so the parent has a width; if it is still
        // zero or less, the text is left unchanged.
        text.post(() -> {
            int availableWidth = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            if (availableWidth <= 0) {
                return;
            }

            TextPaint paint = text.getPaint();
            // The paint belongs to the TextView, so each one-pixel size drop is seen by the next
            // measureText; the loop ends once the content fits.
            while (paint.measureText(content) > availableWidth) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.getTextSize() - 1);
            }
        });
    }

    public static void tintProgressBar(ProgressBar progressBar, int color) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            progressBar.getIndeterminateDrawable().setTint(color);
        } else {
            Drawable drawable = BitmapUtil.tintDrawableWithMode(progressBar.getIndeterminateDrawable(), color, PorterDuff.Mode.SRC_IN);
            if (drawable != null) {
                progressBar.setIndeterminateDrawable(drawable);
            }
        }
    }


    public static float getFontHeight(Paint paint) {
        // Ascent is negative and descent positive, so ascent -20 and descent 5 give 15.
        return -(paint.descent() + paint.ascent());
    }

    private static int readStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int result = 0;
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Deprecated
    public static int[] getContentSize(Context context) {
        if (contentSize != null) {
            return contentSize;
        }
        int screens[] = getScreenSize(context);
        // For example a 1080x2340 screen with a 63 px status bar gives {1080, 2277}.
        contentSize = new int[]{screens[0], screens[1] - getStatusBarHeight(context)};
        return contentSize;
    }

    public static int[] getScreenSize(Context context) {
        if (screenSize != null) {
            return screenSize;
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenSize = new int[]{dm.widthPixels, dm.heightPixels};
        return screenSize;
    }


    public static boolean isActivityUnavailable(Activity activity) {
        // A null activity counts as unavailable, as does one that is finishing or already
        // destroyed.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    // 空实现
    @UiThread
    public static void setCursorColor(EditText editText, int color) {
    }

    public static void setWindowSoftInputMode(Window window, int mode) {
        // A null window is ignored.
        if (window != null) {
            window.setSoftInputMode(mode);
        }
    }

    @UiThread
    public static void setStatusBarColor(final Window window, int color) {
        try {
            // The translucent flag is cleared and layout extended under the status bar before
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added, which the window needs to paint the
            // given color; any failure is swallowed.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        } catch (Throwable ignore) {
            // ignore
        }
    }
}
