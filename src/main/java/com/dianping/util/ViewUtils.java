/*
 * Static helpers for Android views and screens: visibility and enabled toggles, dp/sp/px
 * conversion, measuring text and views, color blending, detecting a display notch or navigation
 * bar, and setting up an immersive window. Notch handling picks a vendor-specific probe by
 * substring of the lower-cased Build.MANUFACTURER, and setImmersiveMode uses that result to choose
 * its window flags. Screen width and height live in static fields. getScreenWidth and
 * getScreenHeight fill them on the first positive read, and setScreenWidth and setScreenHeight
 * overwrite them. getRealScreenSize returns them only after setScreenSizeCached(true).
 */
package com.dianping.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ViewUtils {

  /**
   * Screen size cache shared by getScreenWidth/getScreenHeight, the setScreenWidth/setScreenHeight
   * setters and getRealScreenSize; 0 means not yet known.
   */
  private static int cachedWidth = 0;
  private static int cachedHeight = 0;
  /**
   * Gates only getRealScreenSize: when true it returns the two cached fields without querying the
   * display, while getScreenWidth/getScreenHeight ignore this flag and only test their cached
   * value for being above 0.
   */
  private static boolean screenSizeCached = false;

    /**
     * VIVO FtFeature 可用的feature常量
     */
    private static final int vivoNotchFeatureA = 0x00000020; // 32

    /**
     * Second feature id; hasVivoNotch accepts it only when the device runs API level R (30).
     */
    private static final int vivoNotchFeatureB = 0x00000008; // 8

    /**
     * Reads the default display's flags and reports a notch when the 0x20000000 bit is set; any
     * exception, such as a null display, is logged and gives false.
     */
    private static boolean hasMeizuNotch(Context context) {
        boolean ret = false;
        try {
            DisplayManager displayManager = (DisplayManager) context.getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
            if (displayManager != null) {
                Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
                int flags = display.getFlags();
                // 0x20000000 is Meizu Notch
                ret = (flags & 0x20000000) != 0;
            }
        } catch (Exception e) {
            Log.error("hasNotchForMeizu", e.toString());
        }
        return ret;
    }

    /**
     * Asks the package manager for a vendor system feature; a failure is logged and treated as no
     * notch.
     */
    private static boolean hasOppoNotch(Context context) {
        boolean ret = false;
        try {
            ret = context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Exception e) {
            Log.error("hasNotchForOppo", e.toString());
        }
        return ret;
    }

    /**
     * Loads a platform class reflectively and calls its static isFeatureSupport(int); the class
     * passed as receiver is ignored for a static method. The first feature id alone is enough, the
     * second counts only on API 30, and a missing class or method is logged and gives false.
     */
    private static boolean hasVivoNotch(Context context) {
        boolean ret = false;
        try {
            Class<?> cl = context.getClassLoader().loadClass("android.util.FtFeature");
            Method get = cl.getMethod("isFeatureSupport", int.class);
            if ((Boolean) get.invoke(cl, vivoNotchFeatureA)
                    || ((Boolean) get.invoke(cl, vivoNotchFeatureB) && Build.VERSION.SDK_INT == Build.VERSION_CODES.R)) {
                ret = true;
            }
        } catch (Exception e) {
            Log.error("hasNotchForVivo", e.toString());
        }
        return ret;
    }

    /**
     * Calls the hidden SystemProperties.get(String) reflectively for ro.miui.notch; only the exact
     * value "1" means a notch, and any other value or a reflection failure gives false.
     */
    private static boolean hasXiaomiNotch(Context context) {
        boolean ret = false;
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method method;
            method = clz.getMethod("get", String.class);
            String value = (String) method.invoke(clz, "ro.miui.notch");
            ret = "1".equals(value);
        } catch (Exception e) {
            Log.error("hasNotchForXiaomi", e.toString());
        }
        return ret;
    }

    /**
     * Substrings are tested in order, so a manufacturer string containing two of the names goes to
     * the first matching branch; a null or unmatched manufacturer returns false without probing
     * anything.
     */
    public static boolean hasNotch(Context context) {
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer != null) {
            manufacturer = manufacturer.toLowerCase();
        }
        if (manufacturer == null) {
            return false;
        }
        if (manufacturer.contains("huawei") || manufacturer.contains("honor")) {
            return hasHuaweiNotch(context);
        } else if (manufacturer.contains("xiaomi")) {
            return hasXiaomiNotch(context);
        } else if (manufacturer.contains("oppo")) {
            return hasOppoNotch(context);
        } else if (manufacturer.contains("vivo")) {
            return hasVivoNotch(context);
        } else if (manufacturer.contains("meizu")) {
            return hasMeizuNotch(context);
        }
        return false;
    }

    /**
     * True when Build.MODEL is exactly one of the listed model codes (case-sensitive); otherwise
     * true only when the manufacturer matches ignoring case and the package manager reports the
     * posture-sensor system feature. A null context skips the feature check and returns false.
     */
    public static boolean isSpecialHuaweiDevice(Context context) {
        final List<String> devices = new ArrayList<>(Arrays.asList("RLI-AN00", "RLI-N29", "TAH-AN00", "TAH-N29", "TAH-AN00m", "TAH-N29m", "RHA-AN00m", "RHA-N29m"));
        if (devices.contains(Build.MODEL)) {
            return true;
        }

        if ("HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) && context != null && context.getPackageManager() != null) {
            return context.getPackageManager().hasSystemFeature("com.huawei.hardware.sensor.posture");
        }

        return false;
    }

    /**
     * Infers a navigation bar from a size mismatch: in landscape the real display width must
     * differ from the content view's width, otherwise the bottom of the window's visible frame
     * must differ from the real display height. Both checks need the views laid out; before layout
     * the content width is 0, so the landscape case reports true.
     */
    public static boolean hasNavigationBar(Activity activity) {
        WindowManager windowManager = activity.getWindow().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);
        View rootView = activity.getWindow().getDecorView();
        if (Configuration.ORIENTATION_LANDSCAPE == activity.getResources().getConfiguration().orientation) {
            View contentView = rootView.findViewById(android.R.id.content);
            if (point.x != contentView.getWidth()) {
                return true;
            }
        } else {
            Rect rect = new Rect();
            rootView.getWindowVisibleDisplayFrame(rect);
            if (rect.bottom != point.y) {
                return true;
            }
        }
        return false;
    }

    /**
     * Works in screen coordinates, so x and y must be raw screen positions such as
     * MotionEvent.getRawX/getRawY. Bounds are exclusive: a view at screen x 100 with width 50
     * contains x 101 to 149 but not 100 or 150.
     */
    public static boolean isPointInView(float x, float y, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];
        return (x > viewX && x < (viewX + view.getWidth()) && y > viewY && y < (viewY + view.getHeight()));
    }

    /**
     * Returns the Paint width of the whole text as one unwrapped line, truncated to int; -1
     * signals a null view.
     */
    public static int getTextWidth(TextView textView) {
        if (textView == null) {
            return -1;
        }
        return (int) textView.getPaint().measureText(textView.getText().toString());
    }

    /**
     * Divides by density and rounds half up: 100 px at density 2.75 gives 36.36 + 0.5, truncated
     * to 36. A null context returns the input unchanged, and missing metrics fall back to density
     * 3.
     */
    public static int pxToDp(Context context, float pxValue) {
        if (context == null) {
            return (int) pxValue;
        }
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        final float scale = displayMetrics != null ? displayMetrics.density : 3.0f;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Removes every child and returns them in their original order. The count is read once and
     * index 0 is removed each pass, because each removal shifts the rest down: with children A, B,
     * C the passes take A, then B, then C. Returns null, not an empty list, for a null group or
     * one with no children.
     */
    public static List<View> detachAllChildren(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return null;
        }

        List<View> viewList = null;
        final int count = viewGroup.getChildCount();
        if (count > 0) {
            viewList = new ArrayList<View>();
            View ithChild = null;
            for (int i = 0; i < count; i++) {
                ithChild = viewGroup.getChildAt(0);
                viewGroup.removeView(ithChild);
                viewList.add(ithChild);
            }
        }
        return viewList;
    }

    /**
     * With a notch, the fullscreen and no-limits window flags are cleared and only the navigation
     * bar is hidden, using non-sticky immersive mode. Without one, the window goes fullscreen and
     * both navigation and status bars are hidden with sticky immersive mode.
     */
    public static void setImmersiveMode(Context context, Window window) {
        if (window == null) return;
        if (hasNotch(context)) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setAttributes(lp);
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            if (null != window.getDecorView()) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
            }
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (null != window.getDecorView()) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }

  /**
   * Null or empty text only sets the view to GONE and leaves its previous text in place; the view
   * itself must not be null.
   */
  public static void setTextOrGone(TextView view, String stringToSet) {
    if (!TextUtils.isEmpty(stringToSet)) {
      view.setText(stringToSet);
      view.setVisibility(View.VISIBLE);
    } else {
      view.setVisibility(View.GONE);
    }
  }

  /**
   * When not visible, gone chooses GONE over INVISIBLE; a null view is ignored on both paths.
   */
  public static void updateVisibility(View view, boolean visible, boolean gone) {
    if (visible) {showView(view);} else {setViewHidden(view, gone);}
  }

  /**
   * Linear mix per ARGB channel: ratio 0 yields color1 and 1 yields color2. For example, with
   * ratio 0.25 a red channel of 200 and one of 40 give 200*0.75 + 40*0.25 = 160. Each channel is
   * truncated toward zero and masked to 8 bits.
   */
  public static int blendColors(int color1, int color2, float ratio) {
    final float inverseRatio = 1f - ratio;
    float a = Color.alpha(color1) * inverseRatio;
    float r = Color.red(color1) * inverseRatio;
    float g = Color.green(color1) * inverseRatio;
    float b = Color.blue(color1) * inverseRatio;

    a += Color.alpha(color2) * ratio;
    r += Color.red(color2) * ratio;
    g += Color.green(color2) * ratio;
    b += Color.blue(color2) * ratio;

    return Color.argb((int)a & 0xFF, (int)r & 0xFF, (int)g & 0xFF, (int)b & 0xFF);
  }

  /**
   * Converts through TypedValue.applyDimension with the context's display metrics; a null context
   * returns the sp value unchanged.
   */
  public static float spToPx(Context context, float spValue) {
    if (context == null ) {
      return spValue;
    }
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, context.getResources().getDisplayMetrics());
  }

    /**
     * Compares the full physical size from getRealMetrics with the app-usable size from
     * getMetrics; any shortfall in width or height returns true.
     */
    public static boolean hasNavigationBarSpace(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getRealMetrics(displayMetrics);
        int deviceHeight = displayMetrics.heightPixels;
        int deviceWidth = displayMetrics.widthPixels;

        DisplayMetrics displayMetrics2 = new DisplayMetrics();
        display.getMetrics(displayMetrics2);
        int usableHeight = displayMetrics2.heightPixels;
        int usableWidth = displayMetrics2.widthPixels;

        return (deviceWidth - usableWidth) > 0 || (deviceHeight - usableHeight) > 0;
    }

  /**
   * Multiplies by density and rounds half up: 16 dp at density 2.75 is 44.0 + 0.5, truncated to
   * 44. Same null-context and density-3 fallbacks as pxToDp.
   */
  public static int dpToPx(Context context, float dp) {
    if(context == null ) {
      return (int)dp;
    }
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    final float scale = displayMetrics != null ? displayMetrics.density : 3.0f;
    return (int) (dp * scale + 0.5f);
  }

  /**
   * Measures with UNSPECIFIED specs and lays the view out at its measured size from the origin, so
   * even a view never attached to a window gets a size to draw; this overwrites any existing
   * layout position. The bitmap is taken from the drawing cache before caching is turned off
   * again.
   */
  public static Bitmap captureViewBitmap(View view) {
    if (view == null) {
      return null;
    }
    view.setDrawingCacheEnabled(true);
    view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    view.buildDrawingCache(true);
    final Bitmap cache = view.getDrawingCache();
    final Bitmap bitmap = Bitmap.createBitmap(cache);
    view.setDrawingCacheEnabled(false);
    return bitmap;
  }

  /**
   * Sums getTop() of the descendant and of each intermediate parent until the next parent equals
   * ancestor. For example, a view at top 10 inside a group at top 30 whose parent is ancestor
   * gives 10 + 30 = 40. Returns -1 for a null descendant or when the walk reaches a parent that is
   * not a ViewGroup before finding ancestor; passing the descendant itself as ancestor also gives
   * -1.
   */
  public static int getTopOffsetToAncestor(View ancestor, View descendant) {
    View currentView = descendant;
    if (currentView == null) {
      return -1;
    }
    int top = 0;
    ViewParent parent = currentView.getParent();
    while(parent instanceof ViewGroup) {
      top += currentView.getTop();
      if (parent == ancestor) {
        return top;
      }
      currentView = (View)parent;
      parent = currentView.getParent();
    }
    return -1;
  }

  /**
   * The layout params must be non-null MarginLayoutParams, otherwise the cast or field access
   * throws.
   */
  public static int getHorizontalMargin(View view) {
    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
    return params.leftMargin + params.rightMargin;
  }

    /**
     * Returns the system navigation_bar_height dimension only when hasNavigationBar and
     * hasNavigationBarSpace are both true and the config_showNavigationBar resource exists; that
     * resource's boolean value is not read. In every other case, and for a null activity, it
     * returns 0.
     */
    public static int getNavigationBarHeight(Activity activity) {
        int resourceId = 0;
        int rid = 0;
        if (activity != null) {
            if (hasNavigationBar(activity)) {
                if (ViewUtils.hasNavigationBarSpace(activity)) {
                    rid = activity.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
                }
            }

            if (rid != 0) {
                resourceId = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                return activity.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return 0;
    }

    /**
     * Returns {width, height} in pixels from the vendor-specific source chosen by the same ordered
     * substring match as hasNotch; {0, 0} for a null or unmatched manufacturer.
     */
    public static int[] getNotchSize(Context context) {
        int[] ret = new int[]{0, 0};
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer != null) {
            manufacturer = manufacturer.toLowerCase();
        }
        if (manufacturer == null) {
            return ret;
        }
        if (manufacturer.contains("huawei") || manufacturer.contains("honor")) {
            return getHuaweiNotchSize(context);
        } else if (manufacturer.contains("xiaomi")) {
            return getNotchSizeFromResources(context);
        } else if (manufacturer.contains("oppo")) {
            return getOppoNotchSize(context);
        } else if (manufacturer.contains("vivo")) {
            return getVivoNotchSize(context);
        } else if (manufacturer.contains("meizu")) {
            return getMeizuNotchSize(context);
        }
        return ret;
    }

    /**
     * Calls a vendor class's static hasNotchInScreen() through the context's class loader; any
     * failure, including Errors caught by the Throwable branch, gives false.
     */
    private static boolean hasHuaweiNotch(Context context) {
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            return (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.error("HwFullScreen", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.error("HwFullScreen", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.error("HwFullScreen", "hasNotchInScreen Exception");
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Returns the int array from the vendor's static getNotchSize() as it comes; on any failure
     * returns {0, 0}.
     */
    public static int[] getHuaweiNotchSize(Context context) {
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("getNotchSize");
            return (int[]) get.invoke(hwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.error("HwNotchSize", "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.error("HwNotchSize", "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.error("HwNotchSize", "getNotchSize Exception");
        } catch (Throwable e) {
        }
        return ret;
    }

    /**
     * Fixed 100 x 27 dp converted with dpToPx, for example 275 x 74 at density 2.75 (27 * 2.75 +
     * 0.5 = 74.75, truncated).
     */
    public static int[] getMeizuNotchSize(Context context) {
        int[] ret = new int[]{0, 0};
        ret[0] = dpToPx(context, 100);
        ret[1] = dpToPx(context, 27);
        return ret;
    }

    /**
     * Same fixed 100 x 27 dp size as getMeizuNotchSize.
     */
    public static int[] getVivoNotchSize(Context context) {
        int[] ret = new int[]{0, 0};
        ret[0] = dpToPx(context, 100);
        ret[1] = dpToPx(context, 27);
        return ret;
    }

    /**
     * Reads notch_width and notch_height from the platform dimension resources. If the height is
     * missing or 0, it falls back to status_bar_height, while a missing width stays 0. Failures
     * are logged and whatever was filled so far is returned.
     */
    public static int[] getNotchSizeFromResources(Context context) {
        int[] ret = new int[]{0, 0};
        try {
            int resourceId = context.getResources().getIdentifier("notch_width", "dimen", "android");
            if (resourceId > 0) {
                ret[0] = context.getResources().getDimensionPixelSize(resourceId);
            }

            resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
            if (resourceId > 0) {
                ret[1] = context.getResources().getDimensionPixelSize(resourceId);
            }

            if (ret[1] == 0) {
                resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    ret[1] = context.getResources().getDimensionPixelSize(resourceId);
                }
            }
        } catch (Exception e) {
            Log.error("getNotchSizeForHuawei", e.toString());
        }
        return ret;
  }

  /**
   * When the cache flag is set, returns the stored size even if those fields are still 0.
   * Otherwise it calls Display.getRealMetrics reflectively; a null display or a failed call prints
   * the trace and returns (0, 0). The measured size is not written back to the cache.
   */
  public static Point getRealScreenSize(@NonNull Context context) {
    Point point = new Point();
    if (ViewUtils.isScreenSizeCached()) {
      point.x = ViewUtils.cachedWidth;
      point.y = ViewUtils.cachedHeight;
      return point;
    }
    WindowManager manager = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE));
    Display display = manager == null ? null : manager.getDefaultDisplay();
    DisplayMetrics realDisplayMetrics = new DisplayMetrics();
    try {
      Class<Display> c = (Class<Display>) Class.forName("android.view.Display");
      Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
      method.invoke(display, realDisplayMetrics);
      point.x = realDisplayMetrics.widthPixels;
      point.y = realDisplayMetrics.heightPixels;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return point;
  }

  /**
   * Caches the first positive app-usable height from getMetrics, and later calls return it
   * unchanged, even after rotation, until setScreenHeight replaces it; a null context returns 0.
   */
  public static int getScreenHeight(Context context) {
    if (context == null) {
      return 0;
    }
    if (cachedHeight > 0) {
      return cachedHeight;
    }
    DisplayMetrics displayMetrics = new DisplayMetrics();
    Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null) {
      display.getMetrics(displayMetrics);
      cachedHeight = displayMetrics.heightPixels;
    }
    return cachedHeight;
  }

  /**
   * Width counterpart of getScreenHeight, with the same caching rule.
   */
  public static int getScreenWidth(Context context) {
    if (context == null) {
      return 0;
    }
    if (cachedWidth > 0) {
      return cachedWidth;
    }
    DisplayMetrics displayMetrics = new DisplayMetrics();
    Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null) {
      display.getMetrics(displayMetrics);
      cachedWidth = displayMetrics.widthPixels;
    }
    return cachedWidth;
  }

  /**
   * Looks the dimension up in the system Resources rather than the context's; returns 0 when the
   * resource is absent.
   */
  public static int getStatusBarHeight(Context context) {
    int result = 0;
    Resources res = Resources.getSystem();
    int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      result = res.getDimensionPixelSize(resourceId);
    }
    return result;
  }

  /**
   * Measure text width.
   */
  public static int measureTextWidth(TextView textView, String text) {
    // The text stays set on the view after the call; measuring with UNSPECIFIED gives the width
    // with no limit, padding included.
    textView.setText(text);
    textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    return textView.getMeasuredWidth();
  }

  /**
   * Like measureTextWidth, but also sets the text size in sp on the view; both changes persist
   * after the call.
   */
  public static int measureTextWidthWithSize(TextView textView, String text, int textSize) {
    textView.setText(text);
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    return textView.getMeasuredWidth();
  }

  /**
   * UNSPECIFIED specs give the view's unconstrained desired height, not its laid-out height; 0 for
   * null.
   */
  public static int measureViewHeight(View view) {
    if (view == null) {
      return 0;
    }
    view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    return view.getMeasuredHeight();
  }

  /**
   * Width counterpart of measureViewHeight.
   */
  public static int measureViewWidth(View view) {
    if (view == null) {
      return 0;
    }
    view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    return view.getMeasuredWidth();
  }

  public static void setViewInvisible(View view) {
    setViewHidden(view, false);
  }

  /**
   * gone picks GONE, which drops the view from layout, over INVISIBLE, which keeps its space.
   */
  public static void setViewHidden(View view, boolean gone) {
    if (view == null) {
      return;
    }
    if (gone) {
      view.setVisibility(View.GONE);
    } else {
      view.setVisibility(View.INVISIBLE);
    }
  }

  public static boolean isViewVisible(View view) {
    boolean isVisible = false;
    if (view == null) {
      return isVisible;
    }
    return view.getVisibility() == View.VISIBLE;
  }

  public static void showView(View view) {
    if (view == null) {
      return;
    }
    view.setVisibility(View.VISIBLE);
  }

  /**
   * A false isShown hides the view as INVISIBLE, so it keeps its space.
   */
  public static void setViewShown(View view, boolean isShown) {
    updateVisibility(view, isShown, false);
  }

  public static void setViewVisibility(View view, int visibility) {
    if (view == null) {
      return;
    }
    view.setVisibility(visibility);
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

  /**
   * Removing the key listener stops keyboard editing while leaving setEnabled untouched.
   */
  public static void disableEditText(EditText editText) {
    if (editText == null) {
      return;
    }
    editText.setKeyListener(null);
  }

  public static boolean isScreenSizeCached() {
    return screenSizeCached;
  }

  /**
   * Maps 0 to 1 onto 0 to 255 by truncation: 0.5 gives 127.
   */
  public static void setImageAlphaFraction(ImageView imageView, float alphaFraction) {
    setImageAlpha(imageView, (int)(alphaFraction * 255));
  }

  /**
   * The view must not be null.
   */
  public static void setImageAlpha(ImageView imageView, int alpha) {
    imageView.setImageAlpha(alpha);
  }

  public static void setScreenSizeCached(boolean isScreenSizeCached) {
    screenSizeCached = isScreenSizeCached;
  }

  public static void setScreenHeight(int height) {
    cachedHeight = height;
  }

  public static void setScreenWidth(int width) {
    cachedWidth = width;
  }

  /**
   * Fixed pixel values, not scaled by density the way the 100 x 27 dp sizes are.
   */
  public static int[] getOppoNotchSize(Context context) {
    int[] ret = new int[]{0, 0};
    ret[0] = 324;
    ret[1] = 80;
    return ret;
    }

    /**
     * Keeps only the RGB bits, so alpha is dropped: 0x80FF0000 becomes "#FF0000", and %06X
     * zero-pads 0x0000FF to "#0000FF".
     */
    public static String toHexColor(int color) {
        return String.format("#%06X", (0xFFFFFF & color));
    }

    /**
     * Only an EditText is handled. A touch outside its bounds hides the soft keyboard, and a touch
     * exactly on an edge counts as inside. HIDE_NOT_ALWAYS leaves a keyboard the user opened
     * explicitly on screen, and exceptions are printed rather than thrown.
     */
    public static void hideKeyboardOutside(@NonNull MotionEvent ev, @NonNull View view, @NonNull Activity activity) {
        try {
            if (view instanceof EditText) {
                int[] position = {0, 0};
                view.getLocationInWindow(position);
                int left = position[0];
                int top = position[1];
                int right = left + view.getWidth();
                int bottom = top + view.getHeight();

                if (ev.getRawX() < left || ev.getRawX() > right || ev.getRawY() < top || ev.getRawY() > bottom) {
                    // 获取窗口令牌
                    IBinder token = view.getWindowToken();
                    // 获取输入法管理器并隐藏软键盘
                    final InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

  /**
   * Dragging content out to another app's window needs the system's free-form (multi-window)
   * windows.
   */
  public static boolean isDragShareSupported(Context context) {
    // A null context returns false.
    return context != null
        && context.getPackageManager().hasSystemFeature("android.software.freeform_window_management");
  }
}
