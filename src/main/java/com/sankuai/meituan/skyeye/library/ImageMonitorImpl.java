/*
 * Listens to Picasso request events and reports image loads to SkyeyeCenter. Each of the three
 * callbacks first checks the image_download monitoring rule. If the rule does not match, it
 * returns early and prints a block notice in debug mode. On start it records the current belong
 * value under the request key. On an exception or a ready resource it reports using that value and
 * then drops the key. Reports go out only when ImageCacheUtil holds an entry for a String cache
 * key, and that entry is removed after reporting.
 */
package com.sankuai.meituan.skyeye.library;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.sankuai.meituan.skyeye.library.core.MonitorRuleDelegate;
import com.sankuai.meituan.skyeye.library.core.SkyeyeCenter;
import com.sankuai.meituan.skyeye.library.image.ImageCacheUtil;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 用来额外收集图片数据
 */
public class ImageMonitorImpl implements Picasso.RequestMonitor {

    private static final String IMAGE_DOWNLOAD = "image_download";

    /**
     * Weak keys, so an entry disappears once its request key is no longer referenced elsewhere,
     * even if no finishing callback removes it. Lookups use the key's equals and hashCode.
     */
    private WeakHashMap<Object, String> belongMap = new WeakHashMap<>();

    ImageMonitorImpl() {
    }

    @Override
    public void onRequestStart(Object key) {
        // Each callback checks the rule on its own. If start was blocked but the finish callback
        // is not, the report carries a null belong. If the finish callback is blocked, the key
        // stays in the map until it is collected.
        if (!MonitorRuleDelegate.getInstance().matchRule(IMAGE_DOWNLOAD, null, false)) {
            if (SkyeyeCenter.debug) {
                System.out.println(String.format("Bussiness-Monitor:Report-Block:[module:%s],[type:%s]", IMAGE_DOWNLOAD, "null"));
            }

            return;
        }

        // 1. 统计belong
        belongMap.put(key, SkyeyeCenter.getCurrentBelong(false));
    }

    @Override
    public void onException(Exception e, Object cacheKey, Object key, boolean fromNetwork) {
        if (!MonitorRuleDelegate.getInstance().matchRule(IMAGE_DOWNLOAD, null, false)) {
            if (SkyeyeCenter.debug) {
                System.out.println(String.format("Bussiness-Monitor:Report-Block:[module:%s],[type:%s]", IMAGE_DOWNLOAD, "null"));
            }

            return;
        }

        // The report runs before the removal because it reads belong from the map.
        reportImageException(e, cacheKey, key, fromNetwork);
        // 2. 清除map标
        belongMap.remove(key);
    }

    @Override
    public void onResourceReady(Object image, Object cacheKey, Object key, boolean fromCache, boolean fromNetwork) {
        if (!MonitorRuleDelegate.getInstance().matchRule(IMAGE_DOWNLOAD, null, false)) {
            if (SkyeyeCenter.debug) {
                System.out.println(String.format("Bussiness-Monitor:Report-Block:[module:%s],[type:%s]", IMAGE_DOWNLOAD, "null"));
            }

            return;
        }

        reportImageLoad(image, cacheKey, key);
        // 2. 清除map标
        belongMap.remove(key);
    }

    private void reportImageException(Exception e, Object cacheKey, Object key, boolean fromNetwork) {
        // A non-String cache key skips reporting, and its cache entry is left in place.
        if (!(cacheKey instanceof String))
            return;

        String cacheKeyStr = (String) cacheKey;
        // Only images with a cache entry are reported. Width and height are sent as empty strings
        // because a failed request has no image to measure.
        if (ImageCacheUtil.hasCache(cacheKeyStr)) {

            Map<String, Object> data = new HashMap<>();
            data.put("belong", belongMap.get(key));
            data.put("imageUrlString", cacheKey);
            data.put("imageDataSize", ImageCacheUtil.getCacheSize(cacheKeyStr));
            data.put("imageWidth", "");
            data.put("imageHeight", "");

            if (SkyeyeCenter.isDebug()) {
                System.out.println("Bussiness-Monitor:Image:onException:" + data.toString());
            }

            SkyeyeCenter.reportData("sdk_skyeye", IMAGE_DOWNLOAD, "skyeye_image_download_other", "图片下载监控-其他", data);

            // 清除cache
            ImageCacheUtil.removeCache(cacheKeyStr);

        }
    }

    private void reportImageLoad(Object image, Object cacheKey, Object key) {
        // Results that are neither a Drawable nor a Bitmap are ignored, and their cache entries
        // are left untouched.
        boolean isDrawable = image instanceof Drawable;
        if (isDrawable || image instanceof Bitmap) {
            if (!(cacheKey instanceof String))
                return;

            String cacheKeyStr = (String) cacheKey;
            if (ImageCacheUtil.hasCache(cacheKeyStr)) {
                int height = 0, width = 0;

                if (isDrawable) {
                    Drawable d = (Drawable) image;
                    // Drawables without an intrinsic size return -1 here, so such values are
                    // reported as -1.
                    height = d.getIntrinsicHeight();
                    width = d.getIntrinsicWidth();
                } else {
                    if (image instanceof Bitmap) {
                        Bitmap bitmap = (Bitmap) image;
                        height = bitmap.getHeight();
                        width = bitmap.getWidth();
                    }
                }

                long dataSize = ImageCacheUtil.getCacheSize(cacheKeyStr);
                // The limit is getExpireTime() times 1024, computed as a long through 1024L. For
                // example, a value of 200 gives 204800, so a cached size of 300000 is reported as
                // a large image. An entry whose cache type is "gif" never takes the large path,
                // however big it is.
                if (dataSize > ImageCacheUtil.getExpireTime() * 1024L && !TextUtils.equals(ImageCacheUtil.getCacheType(cacheKeyStr), "gif")) {
                    Map<String, Object> data = new HashMap<>();
                    data.put("belong", belongMap.get(key));
                    data.put("imageUrlString", cacheKey);
                    data.put("imageWidth", width);
                    data.put("imageHeight", height);
                    data.put("imageDataSize", dataSize);

                    if (SkyeyeCenter.isDebug()) {
                        System.out.println("Bussiness-Monitor:Image:Large:" + data.toString());
                    }

                    SkyeyeCenter.reportData("sdk_skyeye", IMAGE_DOWNLOAD, "skyeye_image_download_big", "图片下载监控-大图", data);

                } else {

                    // The normal path reports only belong, through reportWithMap, with no size,
                    // dimensions or URL.
                    Map<String, Object> data = new HashMap<>();
                    data.put("belong", belongMap.get(key));
                    if (SkyeyeCenter.isDebug()) {
                        System.out.println("Bussiness-Monitor:Image:Normal:");
                    }

                    SkyeyeCenter.reportWithMap("sdk_skyeye", IMAGE_DOWNLOAD, "skyeye_image_download_success", data);
                }

                // 清除cache
                ImageCacheUtil.removeCache(cacheKeyStr);
            }
        }
    }
}
