/*
 * Decides whether the newest image in a media store query is a screenshot taken close to a given
 * event time. queryLatestScreenshot reads the first row and fills in a missing date. It drops OPPO
 * Android R pending files and rejects rows older than the allowed interval, then tests the file
 * and bucket names with isScreenshotName. Keywords and special brands come from built-in lists
 * unless the MsiHornConfig config has a non-empty list, which then replaces them. The class only
 * holds static constants, and the config is read again on every call.
 */
package com.meituan.msi.module;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.meituan.android.privacy.interfaces.MtContentResolver;
import com.meituan.android.privacy.interfaces.Privacy;
import com.meituan.msi.ApiPortalGlobalEnv;
import com.meituan.msi.log.ApiLog;
import com.meituan.msi.util.MsiHornConfig;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class ScreenCaptureHelp {
    private static final String SCREENSHOT_NAME = "screenshot";
    private static final String SCREENSHOTS_FOLDER_NAME = "Screenshots";
    private static final String CAPTURE_NAME = "截屏";
    private static final String PRIVACY_BIZ_ID = "YOUR_PRIVACY_TOKEN";
    //硬编码通用截屏文件名关键字列表，以防远程配置拉不到
    private static final String[] SCREENSHOT_KEYWORDS = {
            SCREENSHOT_NAME, CAPTURE_NAME, "截图", "screen_shot", "screen-shot", "screen shot", "screencapture",
            "screen_capture", "screen-capture", "screen capture", "screencap", "screen_cap", "screen-cap", "screen cap", "screenshots"
    };
    //需要特殊适配的rom厂商
    private static final String[] ROM_BRANDS = new String[]{"oppo", "oneplus"};

    /**
     * Asks the privacy permission guard for the read-storage permission; a missing guard counts as
     * not granted.
     */
    public static boolean hasStoragePermission(Context context) {
        //返回值大于0表示权限可用
        return Privacy.createPermissionGuard() != null && Privacy.createPermissionGuard()
                .checkPermission(context, "Storage.read", PRIVACY_BIZ_ID) > 0;
    }

    /**
     * Replaces the last path segment with the given name, e.g. path /sdcard/DCIM/a.jpg and name
     * b.jpg give /sdcard/DCIM/b.jpg; an empty path or name, or a path with no slash, gives an
     * empty string.
     */
    public static String buildPathWithName(OnScreenCaptureEvent.ScreenInfo file) {
        if (!TextUtils.isEmpty(file.path) && !TextUtils.isEmpty(file.name)) {
            int lastSlashIndex = file.path.lastIndexOf("/");
            if (lastSlashIndex > -1 && lastSlashIndex < file.path.length()) {
                return file.path.substring(0, lastSlashIndex + 1) + file.name;
            }
        }
        return "";
    }

    /**
     * A non-empty configured list fully replaces the built-in keywords rather than adding to them;
     * its entries are used as given, while isScreenshotName lowercases only the name.
     */
    private static List<String> getKeywords() {
        List<String> keywords = new LinkedList<>(Arrays.asList(SCREENSHOT_KEYWORDS));
        List<String> seriesKeywords = MsiHornConfig.getConfig().pictureNameList;
        if (seriesKeywords != null && !seriesKeywords.isEmpty()) {
            keywords = seriesKeywords;
        }
        return keywords;
    }

    /**
     * Same rule as getKeywords: a non-empty configured brand list replaces the built-in one.
     */
    private static List<String> getBrands() {
        List<String> keywords = new LinkedList<>(Arrays.asList(ROM_BRANDS));
        List<String> brands = MsiHornConfig.getConfig().deviceRoomList;
        if (brands != null && !brands.isEmpty()) {
            keywords = brands;
        }
        return keywords;
    }

    /**
     * Gives the largest allowed gap in seconds between event time and image date: a fixed 6 on
     * OPPO Android R, otherwise one of two configured values split at API 24.
     */
    private static int getMinInterval() {
        if (isOppoAndroidR()) {
            return 6;
        }
        return isLegacyAndroid() ? MsiHornConfig.getConfig().getIntervalBelowApi24 : MsiHornConfig.getConfig().getIntervalAboveApi25;
    }

    public static boolean isSpecialBrand() {
        try {
            List<String> keywords = getBrands();
            String brand = Build.BRAND;
            // Any brand containing oppo always counts; other devices match only if the lowercased
            // brand, manufacturer or model equals a list entry exactly, e.g. manufacturer OnePlus
            // matches oneplus. Exceptions, such as a null build field, give false.
            return brand.toLowerCase().contains("oppo")
                    || keywords.contains(brand.toLowerCase())
                    || keywords.contains(Build.MANUFACTURER.toLowerCase())
                    || keywords.contains(Build.MODEL.toLowerCase());
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isScreenshotName(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }

        str = str.toLowerCase();
        // Example: Screenshot_01.png lowercased contains screenshot and matches; the short name
        // screen matches too, because screenshot contains it.
        for (String keyword : getKeywords()) {
            //名称与关键字互相包含即视为匹配
            if (str.contains(keyword) || keyword.contains(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when the event is disabled, no resolver is available, the query has no row, or
     * the row is too old or not screenshot-named, and also when an exception occurs before a
     * match; the cursor is closed in every case.
     */
    @SuppressLint("Range")
    public static OnScreenCaptureEvent.ScreenInfo queryLatestScreenshot(Uri uri, OnScreenCaptureEvent event, long time) {
        OnScreenCaptureEvent.ScreenInfo screenInfo = null;
        Cursor cursor = null;
        try {
            if (!event.isEnabled()) {
                return null;
            }
            MtContentResolver contentResolver = Privacy.createContentResolver(ApiPortalGlobalEnv.getContext(), PRIVACY_BIZ_ID);
            if (contentResolver == null) {
                return null;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                //Android R及以上不在sortOrder中拼接LIMIT，改用limit查询参数
                cursor = contentResolver.query(uri.buildUpon().appendQueryParameter("limit", "").build(), null, null, null, null);
            } else {
                // Here the newest modified image is sorted first and limited to one row; both
                // branches read only the first row.
                cursor = contentResolver.query(uri, null, null, null, "date_modified DESC LIMIT 1");
            }
            if (cursor != null && cursor.moveToFirst()) {
                String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                String bucketDisplayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));
                String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE));
                long dateModified = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED));
                // A zero modified date falls back to the date added.
                if (dateModified == 0) {
                    dateModified = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED));
                }
                if (isOppoAndroidR() && !TextUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    if (dateModified == 0) {
                        //日期字段都为0时，取文件的最后修改时间（秒）
                        dateModified = file.lastModified() / 1000;
                    }
                    //过滤oppo的.pending文件
                    if (file.getName().startsWith(".pending")) {
                        return null;
                    }
                }
                //与事件时间的间隔超过允许值时忽略
                long offsetInteval = time - dateModified;
                // Media store dates are in seconds, so time must be in seconds too; e.g. time 1000
                // and date 995 give 5, accepted on OPPO Android R where the limit is 6, while date
                // 993 gives 7 and is rejected. A date later than time gives a negative gap and
                // passes.
                if (offsetInteval > getMinInterval()) {
                    ApiLog.log("事件间隔为：" + offsetInteval + "本机允许的时间间隔为" + getMinInterval());
                    return null;
                }
                // Either the display name or the bucket name may match, so a file in a bucket
                // named Screenshots passes even if its own name does not.
                if ((!TextUtils.isEmpty(name) || !TextUtils.isEmpty(bucketDisplayName))
                        && (isScreenshotName(name) || ScreenCaptureHelp.isScreenshotName(bucketDisplayName))) {
                    screenInfo = new OnScreenCaptureEvent.ScreenInfo();
                    screenInfo.name = name;
                    screenInfo.dateModified = dateModified;
                    screenInfo.path = filePath;
                    screenInfo.mimeType = mimeType;
                    screenInfo.bucketName = bucketDisplayName;
                    return screenInfo;
                }
            }
        } catch (Exception ex) {
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception ignore) {
            }
        }

        return screenInfo;
    }

    private static boolean isLegacyAndroid() {
        // Covers API 24 and below.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.N;
    }

    public static boolean isOppoAndroidR() {
        // Unlike isSpecialBrand, this checks only the brand, case-insensitively, and ignores the
        // configured list.
        return "OPPO".equalsIgnoreCase(Build.BRAND)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }
}
