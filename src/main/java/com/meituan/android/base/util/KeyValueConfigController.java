/*
 * Reads key-value configuration through ConfigStorage and turns selected entries into typed
 * values: city id lists, five per-score tip strings, a page-version switch and plain texts. Every
 * getter goes through getConfig, which asks ConfigStorage for the map on each call, and this class
 * keeps no copy of it. The two JSON-valued entries are parsed with Gson after their backslashes
 * are stripped, and any parse failure yields null instead of an exception.
 */
package com.meituan.android.base.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sankuai.common.utils.ConfigStorage;
import com.sankuai.common.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KeyValueConfigController {

    //动态配置部分---Key 值定义
    public static final String noNeedToTagReviewImageKey = "noNeedToTagReviewImage";//不需要标注照片的城市id列表
    public static final String reviewPointTipsKey = "reviewPointTips";
    public static final String movieReviewPointTipsKey = "movieReviewPointTips";
    public static final String sendToFriendsPageVersionKey = "SendToFriendsPageVersion";
    public static final String giftCouponDescriptionTitleKey = "GiftCouponDescriptionTitle";
    public static final String giftCouponDescriptionBodyKey = "GiftCouponDescriptionBody";
    public static final String couponTitleTipsKey = "couponTitleTips";
    public static final String purchaseSuccessTipsKey = "purchaseSuccessTips";
    /**
     * Default passed to NumberUtils.parseLong so that entries parsed to it are dropped from the
     * city list; an entry that really is -1 is dropped as well.
     */
    public static final long invalidId = -1l;

    private static KeyValueConfigController instance;

    /**
     * Lazily creates one shared instance under the class lock; the constructor stores nothing from
     * the context.
     */
    public static synchronized KeyValueConfigController getInstance(Context context) {
        if (instance == null) {
            instance = new KeyValueConfigController(context);
        }
        return instance;
    }

    /**
     * Returns null when the map is null or empty, and also when the key is absent.
     */
    public String getConfig(String key) {
        final Map<String, String> configMap = getConfigMap();
        return configMap == null || configMap.isEmpty() ? null : configMap.get(key);
    }

    /**
     * All backslashes are removed first, because the regex matches one literal backslash. The
     * cityIDs field is then read as a comma-separated string, so "130,896" gives [130, 896]. Items
     * are not trimmed one by one, so "130, 896" fails on " 896" and returns null, just like a
     * missing key or JSON that is not an object.
     */
    public List<Long> getMovieReviewCityIds() {
        final String reviewPoint = getConfig(movieReviewPointTipsKey);
        if (TextUtils.isEmpty(reviewPoint)) {
            return null;
        }
        try {
            final JsonParser parser = new JsonParser();
            final JsonObject json = parser.parse(reviewPoint.replaceAll("\\\\", "")).getAsJsonObject();
            final String[] cityIds = json.get("cityIDs").getAsString().trim().split(",");
            final List<Long> cityIdsArr = new ArrayList<>();
            for (int i = 0; i < cityIds.length; i++) {
                cityIdsArr.add(Long.parseLong(cityIds[i]));
            }
            return cityIdsArr;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Index 0 holds the one-point tip and index 4 the five-point tip. If any of the five keys is
     * missing, the whole result is null.
     */
    public String[] getMovieReviewPointTipsDetails() {
        final String reviewPoint = getConfig(movieReviewPointTipsKey);
        if (TextUtils.isEmpty(reviewPoint)) {
            return null;
        }
        try {
            final JsonParser parser = new JsonParser();
            final JsonObject json = parser.parse(reviewPoint.replaceAll("\\\\", "")).getAsJsonObject();
            final String[] pointDetails = new String[5];
            pointDetails[0] = json.get("reviewOnePointTipsDetail").getAsString();
            pointDetails[1] = json.get("reviewTwoPointTipsDetail").getAsString();
            pointDetails[2] = json.get("reviewThreePointTipsDetail").getAsString();
            pointDetails[3] = json.get("reviewFourPointTipsDetail").getAsString();
            pointDetails[4] = json.get("reviewFivePointTipsDetail").getAsString();
            return pointDetails;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A plain comma list with no JSON. Entries for which NumberUtils.parseLong returns the
     * invalidId default are skipped instead of failing the list. An empty string yields null, but
     * a string made only of skipped entries yields an empty list.
     */
    public List<Long> getNoNeedToTagReviewImageCityIds() {
        final String cityIds = getConfig(noNeedToTagReviewImageKey);//从[{‘"noNeedToTagReviewImage" : "130,896,920"},.......]这样的配置中得到城市id列表
        if (!TextUtils.isEmpty(cityIds)) {
            final String[] ids = cityIds.trim().split(",");
            final List<Long> cityIdsArr = new ArrayList<>();
            for (int i = 0; i < ids.length; i++) {
                final long cityId = NumberUtils.parseLong(ids[i], invalidId);
                if (cityId != invalidId) {
                    cityIdsArr.add(cityId);
                }
            }
            return cityIdsArr;
        } else {
            return null;
        }
    }

    /**
     * Same parsing as getMovieReviewCityIds, applied to the reviewPointTips entry.
     */
    public List<Long> getReviewPointCityIds() {
        final String reviewPoint = getConfig(reviewPointTipsKey);
        if (TextUtils.isEmpty(reviewPoint)) {
            return null;
        }
        try {
            final JsonParser parser = new JsonParser();
            final JsonObject json = parser.parse(reviewPoint.replaceAll("\\\\", "")).getAsJsonObject();
            final String[] cityIds = json.get("cityIDs").getAsString().trim().split(",");
            final List<Long> cityIdsArr = new ArrayList<>();
            for (int i = 0; i < cityIds.length; i++) {
                cityIdsArr.add(Long.parseLong(cityIds[i]));
            }
            return cityIdsArr;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same five-slot layout as getMovieReviewPointTipsDetails, read from reviewPointTips.
     */
    public String[] getReviewPointTipsDetails() {
        final String reviewPoint = getConfig(reviewPointTipsKey);
        if (TextUtils.isEmpty(reviewPoint)) {
            return null;
        }
        try {
            final JsonParser parser = new JsonParser();
            final JsonObject json = parser.parse(reviewPoint.replaceAll("\\\\", "")).getAsJsonObject();
            final String[] pointDetails = new String[5];
            pointDetails[0] = json.get("reviewOnePointTipsDetail").getAsString();
            pointDetails[1] = json.get("reviewTwoPointTipsDetail").getAsString();
            pointDetails[2] = json.get("reviewThreePointTipsDetail").getAsString();
            pointDetails[3] = json.get("reviewFourPointTipsDetail").getAsString();
            pointDetails[4] = json.get("reviewFivePointTipsDetail").getAsString();
            return pointDetails;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Defaults to the new page: only a value exactly equal to "old", compared case-sensitively,
     * returns false.
     */
    public boolean isSendToFriendsPageNew() {
        final String value = getConfig(sendToFriendsPageVersionKey);
        return TextUtils.isEmpty(value) || !"old".equals(value);
    }

    private KeyValueConfigController(Context context) {

    }

    public String getCouponTitleTips() {
        return getConfig(couponTitleTipsKey);// 代金券说明动态文字配置
    }

    public String getGiftCouponDescriptionBody() {
        return getConfig(giftCouponDescriptionBodyKey);
    }

    public String getGiftCouponDescriptionTitle() {
        return getConfig(giftCouponDescriptionTitleKey);
    }

    public Map<String, String> getConfigMap() {
        return ConfigStorage.getConfigs();
    }

    public String getPurchaseSuccessTips() {
        return getConfig(purchaseSuccessTipsKey);
    }
}
