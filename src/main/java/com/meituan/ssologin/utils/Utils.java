/*
 * Static helpers for the SSO login SDK's screens and requests: view measurement, keyboard and
 * status-bar control, date formatting, hashing and hex encoding, version lookup, opening links and
 * contacts, and building the device and network risk context sent with authorization requests. The
 * class keeps no mutable state of its own. Every method is static and uses only its arguments,
 * Android system services and shared singletons such as AuthLoginInstance, SsoLoginAgent, AppInfo
 * and SdkInfo. Several helpers chain: openLink dispatches to sendEmail, openUri or a web view
 * activity, and showOptionsDialog and openContact feed contact links from the agent builder into
 * it. approveAuthH5 builds its risk context through buildDefaultRiskContext before sending, and
 * most caught failures go to logException, which writes through SsoLog under TAG.
 */
package com.meituan.ssologin.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.ColorInt;

import com.meituan.android.privacy.aop.MtWifiManagerAOP;
import com.meituan.ssologin.AuthLoginInstance;
import com.meituan.ssologin.R;
import com.meituan.ssologin.SdkInfo;
import com.meituan.ssologin.SsoLoginAgent;
import com.meituan.ssologin.biz.impl.AuthorizationBiz;
import com.meituan.ssologin.callback.AuthLoginListener;
import com.meituan.ssologin.callback.AuthorizationListener;
import com.meituan.ssologin.entity.AppInfo;
import com.meituan.ssologin.entity.RiskRuleLoginContext;
import com.meituan.ssologin.entity.request.AuthH5ApproveRequest;
import com.meituan.ssologin.entity.response.AuthH5ApproveResponse;
import com.meituan.ssologin.retrofit.KNetObserver;
import com.meituan.ssologin.retrofit.RxHelper;
import com.meituan.ssologin.utils.log.SsoLog;
import com.meituan.ssologin.utils.ssocat.SsoCatUtil;
import com.meituan.ssologin.view.activity.AuthLoginActivity;
import com.meituan.ssologin.view.activity.CommonWebViewActivity;

import io.reactivex.disposables.Disposable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Utils {

    /**
     * Measures with UNSPECIFIED in both directions, so the view reports the height it wants rather
     * than one bounded by a parent. The call overwrites the view's previous measured size, so the
     * result can differ from the height it is laid out with.
     */
    public static int measureViewHeight(View view) {
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        return view.getMeasuredHeight();
    }

    /**
     * Same UNSPECIFIED measurement as measureViewHeight, but returns the wanted width. It also
     * replaces whatever measured size the view held before.
     */
    public static int measureViewWidth(View view) {
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        return view.getMeasuredWidth();
    }
    /**
     * Reads the weekday through a Calendar in the default time zone, so the same Date can fall on
     * a different weekday on devices in other zones.
     */
    public static String getWeekdayText(Date date){
        Calendar c=Calendar.getInstance();
        c.setTime(date);
        switch (c.get(Calendar.DAY_OF_WEEK)){
            case Calendar.SUNDAY: return "";
            case Calendar.MONDAY: return "";
            case Calendar.TUESDAY: return "";
            case Calendar.WEDNESDAY: return "";
            case Calendar.THURSDAY:return "";
            case Calendar.FRIDAY:return "";
            case Calendar.SATURDAY:return "";
            default:return "";
        }
    }
    //检测手机是否存在虚拟返回键
    public static boolean isMenuKeyAbsent(Context c) {
        // Returns true only when the device has neither a permanent menu key nor a hardware back
        // key. A device with either physical key returns false.
        boolean hasMenuKey = ViewConfiguration.get(c).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return !hasMenuKey && !hasBackKey;
    }
    public static void hideKeyboard(Activity c) {
        // All three checks must pass before hiding. A finishing activity, no focused view, or a
        // dead window binder skips the call, so hideSoftInputFromWindow never gets a stale token.
        if (!c.isFinishing() && c.getCurrentFocus() != null
                && c.getCurrentFocus().getWindowToken().isBinderAlive()) {
            InputMethodManager imm = (InputMethodManager) c
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(c.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Counts location as on when either the GPS provider or the network provider is enabled. Other
     * providers, such as passive, are not consulted.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || network;
    }

    /**
     * Runs the getprop shell command and inspects only the first line of its output. Empty output,
     * or any IOException from starting or reading the process, leaves the result false.
     */
    public static boolean isMiui() {
        boolean result = false;
        BufferedReader reader = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + "ro.miui.ui.version.name");
            reader = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            String line = reader.readLine();
            reader.close();
            // Besides the fixed comparisons, any non-empty property value whose first character is
            // 'V' counts as a match.
            if (!TextUtils.isEmpty(line)) {
                if (line.equals("") || line.equals("") || line.equals("")
                        || line.equals("") || (line.charAt(0) == 'V')) {
                    result = true;
                }
            }
        } catch (IOException e) {
            Utils.logException(e);
        } finally {
            // Closes the reader again in finally for the case where readLine threw before the
            // first close. Closing an already closed BufferedReader has no effect.
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Utils.logException(e);
                }
            }
        }
        return result;
    }
    public static boolean isNetworkAvailable(Context context) {
        // Needs an active network that reports both available and connected. A network that is
        // still connecting, or no network at all, returns false.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivity == null)
            return false;
        else {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isAvailable() && info.isConnected()) {
                return true;
            }
        }
        return false;
    }
    public static String formatRelativeDate(long orgTime) {

        // Compares calendar fields, not elapsed milliseconds, in the default time zone and locale.
        // Dates from another year, including yesterday across New Year, skip the relative labels
        // and use this yyyy/MM/dd pattern.
        SimpleDateFormat defaultFormat = new SimpleDateFormat("yyyy/MM/dd");
        Calendar today = Calendar.getInstance();
        Calendar input = Calendar.getInstance();
        input.setTimeInMillis(orgTime);
        String time ;
        // 同一年
        if (today.get(Calendar.YEAR) == input.get(Calendar.YEAR)) {
            // The difference is negative for future dates in the same year, so those fall to the
            // default pattern. Example: today is day 100 and the input is day 96, giving dayDiff
            // 4, which takes the weekday branch.
            int dayDiff = today.get(Calendar.DAY_OF_YEAR) - input.get(Calendar.DAY_OF_YEAR);

            switch (dayDiff) {
                case 0:
                    SimpleDateFormat format = new SimpleDateFormat("");
                    time= format.format(new Date(orgTime));
                    return time;
                case 1:
                    time = "";
                    return time;
                default:
                    // Only differences of 2 to 6 days print the full weekday name for the default
                    // locale, via the "EEEE" pattern. Seven or more days back falls through to the
                    // full date.
                    if (dayDiff > 1 && dayDiff < 7 ) {
                        format = new SimpleDateFormat("EEEE");
                        time = format.format(new Date(orgTime));
                        return time;
                    }
                    return defaultFormat.format(new Date(orgTime));
            }
        } else {
            return defaultFormat.format(new Date(input.getTimeInMillis()));
        }
    }
    public static String formatRelativeDateTime(long orgTime) {

        // Same year and day-of-year rules as formatRelativeDate. Dates in other years, and
        // same-year dates outside the 0 to 6 day window, use this pattern with the date plus hour
        // and minute.
        SimpleDateFormat defaultFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        Calendar today = Calendar.getInstance();
        Calendar input = Calendar.getInstance();
        input.setTimeInMillis(orgTime);
        String time ;
        // 同一年
        if (today.get(Calendar.YEAR) == input.get(Calendar.YEAR)) {
            int dayDiff = today.get(Calendar.DAY_OF_YEAR) - input.get(Calendar.DAY_OF_YEAR);
            // The time text is formatted first so each relative branch can reuse it. The yesterday
            // branch prefixes it, and the 2 to 6 day branch puts the weekday name and a space in
            // front of it.
            SimpleDateFormat format = new SimpleDateFormat("");
            time = format.format(new Date(orgTime));
            switch (dayDiff) {
                case 0 : break;
                case 1 : time = ""+time; break;
                default:
                    if (dayDiff > 1 && dayDiff < 7 ) {
                        format = new SimpleDateFormat("EEEE");
                        time = (format.format(new Date(orgTime)))+" "+time;
                        return time;
                    }
                    return defaultFormat.format(new Date(orgTime));
            }
            return time;
        } else {
            return defaultFormat.format(new Date(input.getTimeInMillis()));
        }
    }

    public static Uri getResourceUri(Context context, int resource) {
        Resources resources = context.getResources();
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                + resources.getResourcePackageName(resource) + '/'
                + resources.getResourceTypeName(resource) + '/'
                + resources.getResourceEntryName(resource));
    }

    /**
     * From Android 11 (R) the result is a MediaStore content URI string, not a file path. Earlier
     * releases return the public Pictures directory path, so callers must handle both forms.
     */
    public static String getPicturesDirectory() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString();
        } else {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        }
    }

    /**
     * Any failure is logged and swallowed, such as no app able to handle ACTION_VIEW for the URI.
     * The caller gets no signal that nothing opened.
     */
    public static void openUri(Activity activity, String uri) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            activity.startActivity(i);
        } catch (Exception e) {
            Utils.logException(e);
        }
    }

    /**
     * ACTION_SENDTO with the given data, such as a mailto: URI, limits the chooser to messaging or
     * mail apps. When none can handle it, the failure is logged and a toast tells the user that no
     * mail app is installed.
     */
    public static void sendEmail(Activity activity, String uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse(uri));
            activity.startActivity(intent);
        } catch (Exception e) {
            Utils.logException(e);
            Toast.makeText(activity, "该手机未安装邮箱应用，无法发送邮件", Toast.LENGTH_SHORT).show();
        }
    }

    public static void openDefaultUrl(Activity activity) {
        openUri(activity, "");
    }

    /**
     * Hashes the platform default-charset bytes of the string and returns lowercase hex, two
     * characters per byte. Null or empty input returns the fixed fallback without hashing.
     */
    public static String sha256Hex(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        StringBuilder builder = null;
        try {
            byte[] bytes = MessageDigest.getInstance("sha-256").digest(str.getBytes());
            builder = new StringBuilder();
            for (byte value : bytes) {
                // Masking with 0xFF turns negative bytes into 0 to 255 before conversion. Example:
                // byte -1 gives "ff", and byte 10 gives "a", which is padded below to "0a" so
                // every byte takes exactly two characters.
                String hex = Integer.toHexString(value & 0xFF);
                if (hex.length() == 1) {
                    builder.append("0");
                }
                builder.append(hex);
            }
        } catch (NoSuchAlgorithmException e) {
            Utils.logException(e);
        }
        return ((builder != null) ? builder.toString() : "");
    }

    /**
     * Two paths. From Android M the decor view's whole system UI visibility is replaced with the
     * light status bar flag, plus LAYOUT_FULLSCREEN when darkMode is set, which drops any other
     * visibility flags already set. Below M, fullscreen layout is ORed onto the existing flags and
     * a ROM-specific helper is chosen by DeviceUtils.getRomType.
     */
    public static void setStatusBarDarkMode(Activity activity, boolean darkMode) {
        int type = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            // Translucent status must be cleared, and system bar background drawing enabled, for
            // the light status bar flag to take effect on the bar.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | (darkMode ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN : 0));
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else {
            if (darkMode) {
                Window window = activity.getWindow();
                window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            // ROM type 1 routes to setMiuiDarkStatusBar, 4 to setFlymeDarkStatusBar and 6 to
            // setDefaultDarkStatusBar. Every other type gets a fixed opaque grey status bar color.
            // The helpers' boolean results are ignored here.
            type = DeviceUtils.getRomType(activity);
            if (type == 1) {
                setMiuiDarkStatusBar(activity, true);
            } else if (type == 4) {
                setFlymeDarkStatusBar(activity.getWindow(), true);
            } else if (type == 6) {
                setDefaultDarkStatusBar(activity.getWindow(), true);
            } else {
                activity.getWindow().setStatusBarColor(0xFFAAAAAA);
            }
        }
    }

    /**
     * Sets or clears a vendor bit in a private WindowManager.LayoutParams field through
     * reflection, then reapplies the attributes so the window picks up the change. Returns true
     * only when every reflective step succeeded, and false for a null window or any exception,
     * which is swallowed.
     */
    private static boolean setFlymeDarkStatusBar(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The bit comes from a static field, hence the null target. The current flag word
                // is read from this window's own LayoutParams instance.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Calls the window's setExtraFlags(value, mask) by reflection with the dark-mode flag read
     * from a vendor LayoutParams class. Returns false, without throwing, when the class, field or
     * method is absent.
     */
    private static boolean setMiuiDarkStatusBar(Activity activity, boolean darkmode) {
        boolean result = false;
        Window window = activity.getWindow();
        if (window != null) {
            Class<?> clazz = window.getClass();
            try {
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                // Field.getInt ignores its argument for a static field, so passing the Class
                // object here works as a plain static read.
                int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                // Dark mode passes the flag as both value and mask, which sets the bit. Otherwise
                // value 0 with the same mask clears only that bit and leaves other extra flags
                // untouched.
                if (darkmode) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);
                }
                result = true;
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Toggles one visibility bit on top of the decor view's existing flags, so other flags
     * survive. From M it toggles the light status bar flag. Below M it toggles the light
     * navigation bar flag instead, and that is the branch the below-M caller in
     * setStatusBarDarkMode reaches.
     */
    private static void setDefaultDarkStatusBar(Window window, boolean darkmode) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int oldFlag = window.getDecorView().getSystemUiVisibility();
        int newFlag = oldFlag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (darkmode) {
                newFlag = oldFlag | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                newFlag = oldFlag & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        } else {
            if (darkmode) {
                newFlag = oldFlag | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            } else {
                newFlag = oldFlag & (~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
        }
        window.getDecorView().setSystemUiVisibility(newFlag);
    }

    /**
     * The listener is added to the shared listener list on every call, even when already logged
     * in, so repeated calls register it more than once. The login activity is started only while
     * AuthLoginInstance reports not logged in.
     */
    public static void startAuthLogin(Context context, String clientId, AuthorizationListener listener) {
        AuthLoginInstance.instance.getListeners().add(listener);
        if (!AuthLoginInstance.instance.getLoggedIn()) {
            Intent intent = new Intent(context, AuthLoginActivity.class);
            intent.putExtra("key_client_id", clientId);
            context.startActivity(intent);
        }
    }

    /**
     * Checks the app-op that backs a runtime permission for this app's uid and package. A
     * permission with no app-op returns true, only MODE_ALLOWED counts as granted (MODE_DEFAULT
     * and others return false), and any exception returns false.
     */
    @TargetApi(23)
    public static boolean isPermissionGranted(Context context, String permission) {
        try {
            AppOpsManager opsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            String opStr = AppOpsManager.permissionToOp(permission);
            if (opStr == null) {
                return true;
            } else {
                int res = opsManager.checkOp(opStr, android.os.Process.myUid(), context.getPackageName());
                return res == AppOpsManager.MODE_ALLOWED;
            }
        } catch (Exception e) {
            return false;
        }
    }

    private static final char[] HEX_DIGITS = {};
    private static final int HEX_RADIX = 16;

    /**
     * Writes two characters per byte into an array of length n << 1, high nibble first. Example:
     * byte 0xA5 (-91) widens to 0xFFFFFFA5, and the 240 mask drops the sign bits, giving index
     * (0xA0 >>> 4) = 10, then 15 & 0xA5 gives index 5. Both indexes fall in 0 to 15 for
     * HEX_DIGITS.
     */
    public static char[] toHexChars(byte[] bb) {
        int n = bb.length;
        char[] arrc = new char[n << 1];
        int i = 0;
        int j = 0;
        while (j < n) {
            arrc[i++] = HEX_DIGITS[(240 & (int)bb[j]) >>> 4];
            arrc[i++] = HEX_DIGITS[15 & (int)bb[j]];
            ++j;
        }
        return arrc;
    }

    /**
     * Wraps toHexChars, so the output length is always twice the input byte count. A null array
     * throws from bb.length.
     */
    public static String bytesToHexString(byte[] bb) {
        char[] cs = Utils.toHexChars(bb);
        return new String(cs);
    }

    /**
     * Prefixes each regex metacharacter with a backslash so the text matches literally. Example:
     * "a.b" becomes "a\.b". Null or empty input is returned unchanged.
     */
    public static String escapeRegex(String RegexExpression) {
        String result = RegexExpression;
        if (result != null && !result.isEmpty()) {
            String[] regexSymbols = new String[]{
                    "\\", "$", "(", ")", "*", "+", ".", "[",
                    "]", "?", "^", "{", "}", "|"};

            // The backslash is handled first in the array. Later replacements add backslashes, and
            // processing the backslash last would double every escape added before it.
            for (String s : regexSymbols) {
                if (result.contains(s)) {
                    result = result.replace(s, "\\" + s);
                }
            }
        }

        return result;
    }

    /**
     * Logs the message plus at most the first 10 stack frames, one per line, through SsoLog.e with
     * TAG prepended. Any exception while building or writing the log is swallowed, so callers in
     * catch blocks never get a second failure from logging.
     */
    public static void logException(Throwable e) {
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("");
            builder.append("message:" + e.getMessage() + "\n");
            int i = 0;
            for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                if (i >= 10) {
                    break;
                }
                builder.append(stackTraceElement.toString() + "\n");
                i = i + 1;
            }
            builder.append("");
            SsoLog.e(TAG + builder.toString());
        } catch (Exception ee) {
        }
    }

    /**
     * Joins versionName and versionCode with an underscore. Example: name "3.1" and code 31 give
     * "3.1_31". If the package lookup fails, the error is logged and the fixed fallback string is
     * returned.
     */
    public static String getVersionNameWithCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String versionName;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

            versionName = packageInfo.versionName;

            int versioncode = packageInfo.versionCode;

            versionName = versionName + "_" + versioncode;

        } catch (PackageManager.NameNotFoundException e) {
            Utils.logException(e);
            versionName = "";
        }
        return versionName;
    }

    /**
     * Returns the numeric versionCode as a string, falling back to "0" when the package lookup
     * throws NameNotFoundException.
     */
    public static String getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String versionCode;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

            versionCode = packageInfo.versionCode + "";

        } catch (PackageManager.NameNotFoundException e) {
            Utils.logException(e);
            versionCode = "0";
        }
        return versionCode;
    }

    /**
     * Returns versionName as stored in the package info. The initial value is returned only when
     * the lookup throws.
     */
    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String versionName = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Utils.logException(e);
        }
        return versionName;
    }
    /**
     * Treats a fractional part only above 0.1 as significant. Example: 2.5 gives 0.5 and returns
     * true, while 2.05 gives about 0.05 and returns false. For negative values the cast truncates
     * toward zero, so the difference is negative or zero and the result is false.
     */
    public static boolean hasDecimalPart(float version) {
        return version - (int) version > 0.1;
    }

    /**
     * The log tag is the caller's simple class name joined to TAG with a hyphen. Any Throwable,
     * including a NullPointerException from a null obj, is swallowed so debug logging never breaks
     * the caller.
     */
    public static void logDebug(Object obj, String logStr) {
        try {
            SsoLog.f(obj.getClass().getSimpleName()+"-"+TAG, logStr);
        } catch (Throwable ignored) { }
    }

    /**
     * Shows the soft keyboard for the given view with the caller's flags passed straight through.
     * The view normally needs focus for the request to take effect.
     */
    public static void showSoftInput2(Context context, View v, int flag) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, flag);
    }

    /**
     * Converts sp using the metrics' scaled density, so the user's font scale setting changes the
     * result.
     */
    public static float spToPx(int sp, DisplayMetrics metrics) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics);
    }

    /**
     * Int overload of dpToPx. Example: 16 dp at density 2.0 gives 32.0 px.
     */
    public static float intToDpPx(int dp, DisplayMetrics metrics) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * Uses the context's current resource display metrics, so the result follows the density of
     * that context's configuration.
     */
    public static float dpToPxFromContext(Context context, float dp) {
        return dpToPx(dp, context.getResources().getDisplayMetrics());
    }

    public static float dpToPx(float dp, DisplayMetrics metrics) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * Darkens a color by a given ratio.
     *
     * @param color      The color to darken
     * @param dimPercent The percentage of dimming (0 = no dimming, 255 = black)
     */
    public static int dimColor(@ColorInt final int color, final int dimPercent) {
        // The ratio runs from 1.0 at dimPercent 0 down to 0.0 at 255. Example: 0xFF808080 with
        // dimPercent 51 gives a ratio of 0.8, and each channel becomes (int)(128 * 0.8 + 0.5) =
        // 102 = 0x66, so the result is 0xFF666666.
        float ratio = 1.0f - (dimPercent / 255.0f);
        final int red = (color & 0x00FF0000) >> 16;
        final int green = (color & 0x0000FF00) >> 8;
        final int blue = (color & 0x000000FF);
        // Adding 0.5 before the int cast rounds to the nearest value instead of truncating.
        final int newRed = (int) (red * ratio + 0.5);
        final int newGreen = (int) (green * ratio + 0.5);
        final int newBlue = (int) (blue * ratio + 0.5);
        // The input's alpha byte is discarded and the result is always fully opaque.
        return (0xFF << 24) | (newRed << 16) | (newGreen << 8) | newBlue;
    }

    /**
     * Null or empty links are ignored. mailto: links go to the mail app through sendEmail, the
     * second prefix check opens the link externally through openUri, and everything else loads in
     * the SDK's web view activity.
     */
    public static void openLink(final Activity activity, String link) {
        if (TextUtils.isEmpty(link)) return;
        if (link.startsWith("mailto:")) {
            Utils.sendEmail(activity, link);
        } else if (link.startsWith("")) {
            Utils.openUri(activity, link);
        } else {
            CommonWebViewActivity.start(activity, link);
        }
    }

    /**
     * Shows the agent builder's contact map as a bottom sheet, with keys as labels and values as
     * links. It returns without showing anything when no builder is configured or the map is
     * empty.
     */
    public static void showOptionsDialog(final Activity activity, final DialogManager dialog) {
        Map<String, String> paramsMap = SsoLoginAgent.getInstance().getBuilder() != null
                ? SsoLoginAgent.getInstance().getBuilder().getContacts() : null;
        if (paramsMap == null || paramsMap.size() <= 0) {
            return;
        }
        // Two parallel lists are filled in one pass over the map's iteration order, so the clicked
        // position indexes the value that belongs to the label shown at that row.
        final List<String> tvs = new ArrayList<>();
        final List<String> values = new ArrayList<>();
        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
            tvs.add(entry.getKey());
            values.add(entry.getValue());
        }
        dialog.showBottomSheet(tvs, new DialogManager.OnDialogItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The sheet is dismissed before the link opens, so the dialog is closed by the
                // time a new activity or external app starts.
                dialog.dismissDialogs();
                Utils.openLink(activity, values.get(position));
            }
        });
    }

    /**
     * 发邮件给 6000：打开联系方式中的第一个 mailto: 链接
     */
    public static void sendMail(Activity activity) {
        openContact(activity, "mailto:");
    }

    /**
     * 打电话给 6000：打开联系方式中的第一个 tel: 链接
     */
    public static void callPhone(Activity activity) {
        openContact(activity, "tel:");
    }

    /**
     * Opens the first contact link that starts with the given scheme prefix, in the contact map's
     * iteration order. Null values are skipped, and nothing happens when no builder, no map or no
     * matching link exists.
     */
    private static void openContact(Activity activity, String protocol) {
        SsoLoginAgent.Builder builder = SsoLoginAgent.getInstance().getBuilder();
        Map<String, String> contacts = builder == null ? null : builder.getContacts();
        if (contacts == null) return;
        for (String link : contacts.values()) {
            if (link != null && link.startsWith(protocol)) {
                Utils.openLink(activity, link);
                return;
            }
        }
    }

    /**
     * Each call returns a new random UUID in the standard 36-character hyphenated form.
     */
    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Attaches a fresh default risk context to the request before sending, so the request object
     * is changed as a side effect. startTime is taken before the call so each report below carries
     * the elapsed uptime of the request.
     */
    public static void approveAuthH5(Context context, AuthH5ApproveRequest request, HashMap<String, String> extraParams, AuthLoginListener listener) {
        final AuthorizationBiz biz = new AuthorizationBiz();
        request.setContext(buildDefaultRiskContext(context));
        final long startTime = SystemClock.uptimeMillis();
        // Three values are read from extraParams by fixed keys. A missing key yields null, and a
        // null map throws before any request is sent.
        biz.getAuthH5Approve(request, extraParams.get(""), extraParams.get("uu"), extraParams.get(""))
                .compose(RxHelper.singleModeThread())
                .subscribe(new KNetObserver<AuthH5ApproveResponse>() {
                    @Override
                    public void onStart(Disposable d) {
                    }

                    @Override
                    public void onResult(AuthH5ApproveResponse response) {
                        try {
                            // The response code is reported as the event result, then the code and
                            // message are passed to the listener through onLoginFailed whatever
                            // the code is. If reporting, logging or the listener throws, the event
                            // is reported again with code 2 and the exception is logged.
                            SsoCatUtil.reportPv("sso_login_auth_h5_approve", response.getCode(), startTime);
                            Utils.logDebug(this, "getAuthApprove onResult code="
                                    + response.getCode() + "&msg=" + response.getMsg());
                            listener.onLoginFailed(response.getCode(), response.getMsg());
                        } catch (Exception e) {
                            SsoCatUtil.reportPv("sso_login_auth_h5_approve", 2, startTime);
                            Utils.logException(e);
                        }
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        // Transport failures are reported with code 3 and reach the listener as
                        // code -1 with the error message.
                        SsoCatUtil.reportPv("sso_login_auth_h5_approve", 3, startTime);
                        listener.onLoginFailed(-1, errMsg);
                        Utils.logDebug(this, "getAuthApprove onFailure=" + errMsg);
                    }
                });
    }


    /**
     * Maps an authentication widget name, case-insensitively, to a localized label from string
     * resources. Recognized names are "smsCode", "face" and one more key for the password label. A
     * null context or an unknown name returns the fallback string, while a null widget throws.
     */
    public static String getAuthWayName(Context context, String widget) {
        if (context == null) return "";
        if (widget.equalsIgnoreCase("")) {
            return context.getString(R.string.auth_way_pwd);
        }
        if (widget.equalsIgnoreCase("smsCode")) {
            return context.getString(R.string.auth_way_sms);
        }
        if (widget.equalsIgnoreCase("face")) {
            return context.getString(R.string.auth_way_face);
        }
        return "";
    }

    /**
     * Polls the running process list every 100 ms until it finds an entry with this process's pid
     * and a non-empty name. It blocks the calling thread with no timeout, so it should not run on
     * the main thread. An interrupt is only logged and the loop keeps polling.
     */
    public static String getCurrentProcessName(Context context) {
        String processName = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        while (true) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == android.os.Process.myPid()) {
                    processName = info.processName;
                    break;
                }
            }
            if (!TextUtils.isEmpty(processName)) {
                return processName;
            }
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                Utils.logException(e);
            }
        }
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Uses "Native" as the source and the host app id from AppInfo, converted to a string, as the
     * business id.
     */
    public static RiskRuleLoginContext buildDefaultRiskContext(Context context) {
        return buildRiskRuleLoginContext(context, "Native", String.valueOf(AppInfo.getInstance().getHostAppId()));
    }

    /**
     * Gathers a network class code, the Wi-Fi MAC text and SSID, the device id, model and system
     * descriptors into a RiskRuleLoginContext. Network codes: 0 means not connected, 1 Wi-Fi, 2 to
     * 5 are mobile generations from GPRS/EDGE-class up to NR, and -1 is any other type, an unknown
     * subtype or a failure before a code was set.
     */
    public static RiskRuleLoginContext buildRiskRuleLoginContext(Context context, String source, String bizId) {
        // network type
        int riskNetType = -1;
        String connInfo = "";
        WifiInfo currentWifiInfo;
        String ssid = "";
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
            if (isConnected) {
                int type = activeNetwork.getType();
                if (type == ConnectivityManager.TYPE_WIFI) {
                    riskNetType = 1;
                    WifiManager wiFiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);//获取wifi连接信息
                    // Wi-Fi details are read through MtWifiManagerAOP rather than directly from
                    // WifiManager. A null MAC result becomes the fixed fallback, and a null
                    // WifiInfo or empty SSID leaves ssid at its fallback.
                    currentWifiInfo = MtWifiManagerAOP.getConnectionInfo2(wiFiManager);
                    if (wiFiManager != null) {
                        connInfo = TextUtils.isEmpty(MtWifiManagerAOP.getMacAddress2(currentWifiInfo)) ? "" : MtWifiManagerAOP.getMacAddress2(currentWifiInfo);
                        ssid = currentWifiInfo == null || TextUtils.isEmpty(currentWifiInfo.getSSID()) ? "" : currentWifiInfo.getSSID();
                    }
                } else if (type == ConnectivityManager.TYPE_MOBILE) {
                    // Subtypes are grouped by generation. Example: LTE gives 4, HSPA gives 3, EDGE
                    // gives 2, and a subtype not listed gives -1.
                    switch (activeNetwork.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GPRS: {
                            riskNetType = 2;
                            break;
                        }
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP: {
                            riskNetType = 3;
                            break;
                        }
                        case TelephonyManager.NETWORK_TYPE_LTE: {
                            riskNetType = 4;
                            break;
                        }
                        case TelephonyManager.NETWORK_TYPE_NR:
                            riskNetType = 5;
                            break;
                        default:
                            riskNetType = -1;
                    }
                } else {
                    riskNetType = -1;
                }
            } else {
                riskNetType = 0;
            }
        } catch (Throwable e) {
            Utils.logException(e);
            Log.e("", "NetMonitor.detectNetwork exception:" + e.toString());
        }
        // A null or empty device id falls back to AppInfo's default id, so the context always
        // carries the default id when no real one is available.
        String deviceId = AppInfo.INSTANCE.getDeviceId();
        if (deviceId == null || TextUtils.isEmpty(deviceId)) {
            deviceId = AppInfo.INSTANCE.getDefaultDeviceId();
        }
        String model = Utils.getModel();
        // The system field joins brand, board and SDK level with spaces. Example: brand X, board Y
        // and SDK 33 give "X Y 33".
        return new RiskRuleLoginContext(
                deviceId,
                model,
                ssid,
                connInfo,
                riskNetType,
                SdkInfo.getInstance().getVersionName(),
                Build.BRAND + " " + Build.BOARD + " " + Build.VERSION.SDK_INT,
                source,
                bizId
        );
    }

    /**
     * This is a compile-time constant, so it is inlined where logException and logDebug use it,
     * and its place at the end of the class does not affect initialization order.
     */
    private static final String TAG = "SSOLoginSDK";
}
