package com.meituan.android.base.util;

import android.net.Uri;
import android.text.TextUtils;

public class VenusImageQualityUtil {

    private static final String[] CDN_HOSTS = { "img.exampleapp.example", "p0.exampleapp.example", "p1.exampleapp.example" };
    private static final String SIZE_PLACEHOLDER = "/w.h/";

    /**
     * Resizes an image url to the requested size
     *
     * @param originImgUrl image url
     * @param reqWidth requested image width, not positive means it is not decided
     * @param reqHeight requested image height, not positive means it is not decided
     * @param widthHeightRatio divisor applied to the requested size
     * @param ratio factor applied to the requested size, the result never exceeds the requested size
     * @return resized image url
     */
    public static String optimizeImageUrl(String originImgUrl, int reqWidth, int reqHeight, float widthHeightRatio, float ratio) {
        if (TextUtils.isEmpty(originImgUrl)) {
            return "";
        }

        // The size is scaled and capped at the requested size. For example, width 300 with
        // widthHeightRatio 1 and ratio 0.5 gives 150, while ratio 2 stays at 300.
        if (reqWidth > 0) {
            float width = reqWidth;
            reqWidth = (int) Math.min(width / widthHeightRatio * ratio, width);
        }

        if (reqHeight > 0) {
            float height = reqHeight;
            reqHeight = (int) Math.min(height / widthHeightRatio * ratio, height);
        }

        // The placeholder becomes "/300.200/" for a 300x200 size. With both sides unset it
        // collapses to "/". A single unset side is written as its own value, e.g. "/300.0/".
        if (originImgUrl.contains(SIZE_PLACEHOLDER)) {
            if (reqWidth <= 0 && reqHeight <= 0) {
                return ImageQualityUtil.applyQuality(originImgUrl.replace(SIZE_PLACEHOLDER, "/"));
            } else {
                return ImageQualityUtil.applyQuality(originImgUrl.replace(SIZE_PLACEHOLDER, "/" + reqWidth + "." + reqHeight + "/"));
            }
        } else {
            if (reqWidth > 0 || reqHeight > 0) {
                // A URL that already contains "@" is returned untouched, so size parameters are
                // never appended twice.
                if (originImgUrl.contains("@")) {
                    return originImgUrl;
                } else {
                    String host = Uri.parse(originImgUrl).getHost();
                    for (int i = 0; i < CDN_HOSTS.length; i++) {
                        if (host != null && host.equals(CDN_HOSTS[i])) {
                            // Only the listed hosts get the size suffix; for example, 300x200
                            // appends "@300w_200h_1e_1l".
                            return ImageQualityUtil.applyQuality(originImgUrl) + "@" + reqWidth + "w_" + reqHeight + "h_1e_1l";
                        }
                    }

                    // host is not a resizable CDN host, return original url directly
                    return originImgUrl;
                }
            } else {
                // With no placeholder and no size, quality is not applied either.
                return originImgUrl;
            }
        }

    }

}
