/*
 * Builds the URL and argument Bundle for the general page, and turns a Uri's query parameters into
 * a JSONObject of page display settings. buildArguments calls buildGeneralPageUrl, which reads the
 * base URL and network environment from YodaPlugins and the configured colours from
 * UIConfigEntrance. parseUriToJson runs on its own. It reads each parameter, falls back to a
 * default when a value is missing or fails to parse, and copies into the JSON only values that are
 * present. It returns null for a null or empty Uri.
 */
package com.meituan.android.yoda.util;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.monitor.log.LogTracker;
import com.meituan.android.yoda.plugins.YodaPlugins;

import org.json.JSONObject;

public class KNBUtil {

    public static final int MODE_ZERO = 0;

    public static final int MODE_ONE = 1;

    public static final int MODE_TWO = 2;

    public static final int MODE_THREE = 3;

    /**
     * Log tag passed to LogTracker when buildArguments records the generated URL.
     */
    private static final String TAG = "KNBUtil";

    /**
     * Concatenates the query by hand, so requestCode, listIndex and next go in exactly as given,
     * with no URL encoding done here. For example, requestCode "abc", listIndex "0", next "1" and
     * isKNB true give
     * ...general_page?requestCode=abc&env=<env>&listIndex=0&next=1&YodaKNB=1&succCallbackKNBFun=yodaWebCallback,
     * followed by the optional colour parameters and then the pass through Utils.a.
     */
    public static String buildGeneralPageUrl(String requestCode, String listIndex , String next, boolean isKNB) {
        String envName = getEnvName();

        // The flag becomes a parameter name rather than a value: either YodaKNB=1 or YodaWeb=1 is
        // added, never both.
        String isKnbStr = isKNB?"YodaKNB":"YodaWeb";
        // The path and query are appended straight to the string from getBaseUrl(), with no separator
        // added in between.
        StringBuilder builder = new StringBuilder(YodaPlugins.getInstance().getBaseUrl());
        builder.append("v2/app/general_page?");
        builder.append("requestCode");
        builder.append("=");
        builder.append(requestCode);
        builder.append("&");
        builder.append("env");
        builder.append("=");
        builder.append(envName);
        builder.append("&");
        builder.append("listIndex");
        builder.append("=");
        builder.append(listIndex);
        builder.append("&");
        builder.append("next");
        builder.append("=");
        builder.append(next);
        builder.append("&");
        builder.append(isKnbStr);
        builder.append("=");
        builder.append("1");
        builder.append("&");
        builder.append("succCallbackKNBFun");
        builder.append("=");
        builder.append("yodaWebCallback");
        // Added only when a theme colour is configured. parseUriToJson reads this same key and adds a leading '#'
        // if the value lacks one.
        if (!UIConfigEntrance.getInstance().useDefaultTextColor()) {
            builder.append("&");
            builder.append("yodaCommonThemeColor");
            builder.append("=");
            builder.append(Utils.Y(UIConfigEntrance.getInstance().getPrimaryColor()));

        }
        // The button text colour parameter is likewise optional; parseUriToJson reads it back
        // under the same key with the same '#' handling.
        if (UIConfigEntrance.getInstance().z()) {
            builder.append("&");
            builder.append("yodaButtonTextColor");
            builder.append("=");
            builder.append(Utils.Y(UIConfigEntrance.getInstance().getButtonTextColor()));

        }
        // The whole assembled string goes through Utils.a before it is returned, so callers
        // receive that result rather than the raw builder text.
        return Utils.a(builder.toString());
    }

    /**
     * Chooses the env query value from the numeric network environment reported by the plugin's
     * net-env hook.
     */
    private static String getEnvName() {
        String envName;
        int env = YodaPlugins.getInstance().getNetEnvHook().getNetEnv();
        // non-production network environments map to "test"
        switch (env) {
            case 2:
            case 3:
            case 4:
                envName = "test";
                break;

            // Any other code falls back to the value from Utils.p().
            default:
                envName = Utils.p();
                break;
        }
        return envName;
    }


    /**
     * Returns a Bundle holding the request code, the list index as a string and the full page URL;
     * index and levelNext become the listIndex and next query values, so index 2 and levelNext 3
     * give listIndex=2&next=3.
     */
    public static Bundle buildArguments(@NonNull String requestCode, int index, int levelNext, boolean isKNB) {
        Bundle bundle = new Bundle();
        String actionStr = String.valueOf(index);
        // request_code and listIndex hold the same values that are also embedded in the URL's
        // query.
        bundle.putString("request_code", requestCode);
        bundle.putString("listIndex", actionStr);
        String webViewUrl = KNBUtil.buildGeneralPageUrl(requestCode, String.valueOf(index),  String.valueOf(levelNext), isKNB);
        // Records the built URL under TAG before it goes into the Bundle.
        LogTracker.c(TAG, "H5 url = " + webViewUrl, true);
        // Anything reading the URL back must use this exact key string.
        bundle.putString("wenview_url", webViewUrl);
        return bundle;
    }

    /**
     * A null Uri, or one whose string is empty, returns null; otherwise a JSONObject is always
     * returned, and if a put fails partway it holds only the keys added up to that point.
     */
    public static JSONObject parseUriToJson(Uri uri) {
        JSONObject obj = null;
        // TextUtils.isEmpty on the full string covers an empty Uri such as Uri.parse("").
        if (uri != null && !TextUtils.isEmpty(uri.toString())) {
            // A missing parameter comes back as null; for title through btnCornerRadius that null
            // goes straight to JSONObject.put, which stores no key for a null value.
            String title = uri.getQueryParameter("title");
            String content = uri.getQueryParameter("content");
            String imgUrl = uri.getQueryParameter("imgUrl");
            String btnText = uri.getQueryParameter("btnText");
            String titleColor = uri.getQueryParameter("titleColor");
            String contentColor = uri.getQueryParameter("contentColor");
            String btnColor = uri.getQueryParameter("btnColor");
            String btnBgColor = uri.getQueryParameter("btnBgColor");
            String btnCornerRadius = uri.getQueryParameter("btnCornerRadius");
            String pColor1 = uri.getQueryParameter("pColor1");
            String pColor2 = uri.getQueryParameter("pColor2");
            String pColor3 = uri.getQueryParameter("pColor3");
            String pColor4 = uri.getQueryParameter("pColor4");

            String name;
            String value;
            // A raw '#' would start the fragment when the string is reparsed, cutting off every
            // parameter after it, so it is escaped as %23; getQueryParameter then decodes it back,
            // e.g. yodaCommonThemeColor=#FF6200 reads as "#FF6200". Only the two colour keys are
            // read from this copy; everything else uses the original uri.
            String encode_result = uri.toString().replace("#", "%23");
            String yodaCommonThemeColor = "";
            String yodaButtonTextColor = "";

            if (!TextUtils.isEmpty(encode_result)) {
                try {
                    Uri getUrl = Uri.parse(encode_result);
                    // Each colour value found gets a leading '#' if it lacks one, so FF6200 and
                    // #FF6200 both end as "#FF6200"; an empty value leaves the colour as "".
                    for (String key : getUrl.getQueryParameterNames()) {

                        String tmp = "yodaCommonThemeColor";
                        if (tmp.equals(key)) {
                            name = key;
                            value = getUrl.getQueryParameter(name);
                            if (!TextUtils.isEmpty(value)) {
                                if (!value.startsWith("#")) {
                                    value = "#" + value;
                                }
                                yodaCommonThemeColor = value;
                            }

                            // continue skips the button-colour test once the theme key has
                            // matched; any other key fails both tests and is ignored.
                            continue;
                        }

                        String buttonTextKey = "yodaButtonTextColor";
                        if (buttonTextKey.equals(key)) {
                            name = key;
                            value = getUrl.getQueryParameter(name);
                            if (!TextUtils.isEmpty(value)) {
                                if (!value.startsWith("#")) {
                                    value = "#" + value;
                                }
                                yodaButtonTextColor = value;
                            }
                            continue;
                        }
                    }

                } catch (Exception e) {
                    // On any failure both colours are cleared together, so neither is emitted from
                    // a partly read Uri.
                    yodaCommonThemeColor = "";
                    yodaButtonTextColor = "";
                }
            }

            int imgWidth = 240;
            int imgHeight = 240;
            try {
                // Both strings come from the original uri; parseInt(null) throws
                // NumberFormatException, so a missing key lands in the catch with the 240
                // defaults.
                String imgWidthStr = uri.getQueryParameter("imgWidth");
                String imgHeightStr = uri.getQueryParameter("imgHeight");
                // width is only taken when the height parses too; default image 240*240
                int parsedWidth = Integer.parseInt(imgWidthStr);
                imgHeight = Integer.parseInt(imgHeightStr);
                imgWidth = parsedWidth;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Each try here keeps the preceding default only if the call throws; a missing key
            // returns null, which the later isEmpty check drops.
            String filterColor = "";
            try {
                filterColor = uri.getQueryParameter("imgFilterColor");
            } catch (Exception e) {
            }

            String btnBgColor1 = "";
            try {
                btnBgColor1 = uri.getQueryParameter("btnBgColor1");
            } catch (Exception e) {
            }

            String btnBgColor2 = "";
            try {
                btnBgColor2 = uri.getQueryParameter("btnBgColor2");
            } catch (Exception e) {
            }

            // Title size has no default: a missing, unparsable or 0 value all leave 0, and 0 means
            // no titleFontSize key.
            int titleSzie = 0;
            try {
                String titleSizeStr = uri.getQueryParameter("titleFontSize");
                titleSzie = Integer.parseInt(titleSizeStr);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Content size ends as 15 unless a non-zero number parses, so it is never 0 and
            // contentFontSize is always put.
            int contentSzie = 15;
            try {
                String contentSizeStr = uri.getQueryParameter("contentFontSize");
                contentSzie = Integer.parseInt(contentSizeStr);
                if (contentSzie == 0) {
                    contentSzie = 15;//default
                }
            } catch (Exception e) {
            }

            // Unlike content size, a missing or unparsable btnFontSize leaves 0 and no key, while
            // an explicit 0 becomes 19.
            int btnTextSzie = 0;
            try {
                String btnTextSizeStr = uri.getQueryParameter("btnFontSize");
                btnTextSzie = Integer.parseInt(btnTextSizeStr);
                if (btnTextSzie == 0) {
                    btnTextSzie = 19;//default
                }
            } catch (Exception e) {
            }

            // The navigation bar and background strings have no defaults; each is written only
            // when present and non-empty.
            String naviBarColor = uri.getQueryParameter("naviBarColor");
            String naviTitle = uri.getQueryParameter("naviBarTitle");
            String naviTitleColor = uri.getQueryParameter("naviBarTitleColor");
            String naviBarItemColor = uri.getQueryParameter("naviBarItemColor");

            String naviBarRightItemColor = uri.getQueryParameter("naviBarRightItemColor");
            String naviBarRightItemText = uri.getQueryParameter("naviBarRightItemText");
            String background = uri.getQueryParameter("backgroundColor");

            String ignoreScan = uri.getQueryParameter("ignoreFaceGuide");
            // Boolean.parseBoolean gives true only for "true" in any letter case; a missing or
            // other value gives false.
            Boolean ignoreScanBool = false;
            ignoreScanBool = Boolean.parseBoolean(ignoreScan);

            String cancelActionTitle = "返回";
            try {
                cancelActionTitle = uri.getQueryParameter("cancelActionTitle");
            } catch (Exception e) {

            }

            String cancelActionJumpURL = "";
            try {
                cancelActionJumpURL = uri.getQueryParameter("cancelActionJumpURL");
            } catch (Exception e) {

            }

            String errorActionJumpURL = "";
            try {
                errorActionJumpURL = uri.getQueryParameter("errorActionJumpURL");
            } catch (Exception e) {

            }

            String errorActionTitle = "退出";
            try {
                errorActionTitle = uri.getQueryParameter("errorActionTitle");
            } catch (Exception e) {
            }

            String faceFaqEntryName = "人脸验证遇到问题";
            try {
                faceFaqEntryName = uri.getQueryParameter("faceFaqActionTitle");
            } catch (Exception e) {
                e.printStackTrace();
            }
            String faceFaqEntryColor = "#FE8C00";
            try {
                faceFaqEntryColor = uri.getQueryParameter("faceFaqActionTitleColor");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A missing or non-numeric value leaves 14, because parseInt throws into the catch.
            int faceFaqEntryFontSize = 14;
            try {
                String entryFontSize = uri.getQueryParameter("faceFaqActionTitleFontSize");
                faceFaqEntryFontSize = Integer.parseInt(entryFontSize);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String faceFaqContent = "http://verify.vendor.example/faceHelp";
            try {
                faceFaqContent = uri.getQueryParameter("faceFaqActionRef");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An empty default means the key is absent from the JSON unless the Uri supplies a
            // non-empty value.
            String faceFaqContact = "";
            try {
                faceFaqContact = uri.getQueryParameter("faceFaqContact");
            } catch (Exception e) {
                e.printStackTrace();
            }

            String userProtocolUrlTextColor = "#FE8C00";
            try {
                userProtocolUrlTextColor = uri.getQueryParameter("userProtocolUrlTextColor");
            } catch (Exception e) {

            }
            String userProtocolUrl = "http://verify.vendor.example/faceProtocol";
            try {
                userProtocolUrl = uri.getQueryParameter("userProtocolUrl");
            } catch (Exception e) {

            }

            String userProtocolUrlText = "《人脸识别服务通用规则》";
            try {
                userProtocolUrlText = uri.getQueryParameter("userProtocolUrlText");
            } catch (Exception e) {

            }

            String userProtocolBubbleText = "请先阅读法务协议";
            try {
                userProtocolBubbleText = uri.getQueryParameter("userProtocolBubbleText");
            } catch (Exception e) {

            }

            // 人脸FAQ入口，默认展示FAQ入口
            boolean faceFaqShowFaqEntry = true;
            // Only a non-empty value overrides the default true, and any text other than "true"
            // (any case) turns the entry off.
            try {
                value = uri.getQueryParameter("faceFaqShowFaqEntry");
                if (!TextUtils.isEmpty(value)) {
                    faceFaqShowFaqEntry = Boolean.parseBoolean(value);
                }
            } catch (Exception e) {

            }

            // 人脸采集遮挡检测
            int faceCollectShadeMode = 0;
            // Empty values are skipped before parsing, and non-numeric ones throw into the catch;
            // both leave 0.
            try {
                value = uri.getQueryParameter("faceCollectShadeMode");
                if (!TextUtils.isEmpty(value)) {
                    faceCollectShadeMode = Integer.parseInt(value);
                }
            } catch (Exception e) {

            }
            // 人脸语音播报模式
            int faceVoiceBroadcastMode = 0;
            try {
                value = uri.getQueryParameter("faceVoiceBroadcastMode");
                if (!TextUtils.isEmpty(value)) {
                    faceVoiceBroadcastMode = Integer.parseInt(value);
                }
            } catch (Exception e) {

            }

            // 人脸采集是否总可重试
            int faceAuthAlwaysTryAgain = 0;
            try {
                value = uri.getQueryParameter("faceAuthAlwaysTryAgain");
                if (!TextUtils.isEmpty(value)) {
                    faceAuthAlwaysTryAgain = Integer.parseInt(value);
                }
            } catch (Exception e) {

            }

            // Same rule as the modes above: anything but a parsable integer leaves 0.
            int faceAuthTimeOutPeriod = 0;
            try {
                value = uri.getQueryParameter("faceAuthTimeOutPeriod");
                if (!TextUtils.isEmpty(value)) {
                    faceAuthTimeOutPeriod = Integer.parseInt(value);
                }
            } catch (Exception e) {

            }

            // All puts run in one try block, so an exception from any put stops the rest and obj
            // is returned with only the keys added before it.
            obj = new JSONObject();
            try {
                obj.put("title", title);
                obj.put("content", content);
                obj.put("btnText", btnText);
                obj.put("imgUrl", imgUrl);
                obj.put("titleColor", titleColor);
                obj.put("contentColor", contentColor);
                obj.put("btnColor", btnColor);
                obj.put("btnBgColor", btnBgColor);
                obj.put("btnCornerRadius", btnCornerRadius);
                // From here, optional strings are added only when non-empty and sizes only when
                // non-zero, so an absent setting leaves no key rather than an empty value.
                if (!TextUtils.isEmpty(pColor1)) {
                    obj.put("pColor1", pColor1);
                }
                if (!TextUtils.isEmpty(pColor2)) {
                    obj.put("pColor2", pColor2);
                }
                if (!TextUtils.isEmpty(pColor3)) {
                    obj.put("pColor3", pColor3);
                }
                if (!TextUtils.isEmpty(pColor4)) {
                    obj.put("pColor4", pColor4);
                }
                // Width and height are checked separately, so imgWidth=-5&imgHeight=100 stores
                // only imgHeight=100.
                if (imgWidth > 0) {
                    obj.put("imgWidth", imgWidth);
                }
                if (imgHeight > 0) {
                    obj.put("imgHeight", imgHeight);
                }
                if (!TextUtils.isEmpty(filterColor)) {
                    obj.put("imgFilterColor", filterColor);
                }
                if (!TextUtils.isEmpty(btnBgColor1)) {
                    obj.put("btnBgColor1", btnBgColor1);
                }
                if (!TextUtils.isEmpty(btnBgColor2)) {
                    obj.put("btnBgColor2", btnBgColor2);
                }
                if (titleSzie != 0) {
                    obj.put("titleFontSize", titleSzie);
                }
                if (contentSzie != 0) {
                    obj.put("contentFontSize", contentSzie);
                }
                if (btnTextSzie != 0) {
                    obj.put("btnFontSize", btnTextSzie);
                }
                if (!TextUtils.isEmpty(naviBarColor)) {
                    obj.put("naviBarColor", naviBarColor);
                }
                if (!TextUtils.isEmpty(naviTitle)) {
                    obj.put("naviBarTitle", naviTitle);
                }
                if (!TextUtils.isEmpty(naviTitleColor)) {
                    obj.put("naviBarTitleColor", naviTitleColor);
                }
                if (!TextUtils.isEmpty(naviBarItemColor)) {
                    obj.put("naviBarItemColor", naviBarItemColor);
                }
                if (!TextUtils.isEmpty(naviBarRightItemColor)) {
                    obj.put("naviBarRightItemColor", naviBarRightItemColor);
                }
                if (!TextUtils.isEmpty(naviBarRightItemText)) {
                    obj.put("naviBarRightItemText", naviBarRightItemText);
                }
                if (!TextUtils.isEmpty(background)) {
                    obj.put("backgroundColor", background);
                }
                if (!TextUtils.isEmpty(cancelActionTitle)) {
                    obj.put("cancelActionTitle", cancelActionTitle);
                }
                if (!TextUtils.isEmpty(cancelActionJumpURL)) {
                    obj.put("cancelActionJumpURL", cancelActionJumpURL);
                }
                if (!TextUtils.isEmpty(errorActionJumpURL)) {
                    obj.put("errorActionJumpURL", errorActionJumpURL);
                }
                if (!TextUtils.isEmpty(errorActionTitle)) {
                    obj.put("errorActionTitle", errorActionTitle);
                }
                if (!TextUtils.isEmpty(faceFaqEntryName)) {
                    obj.put("faceFaqActionTitle", faceFaqEntryName);
                }
                if (!TextUtils.isEmpty(faceFaqEntryColor)) {
                    obj.put("faceFaqActionTitleColor", faceFaqEntryColor);
                }
                if (faceFaqEntryFontSize != 0) {
                    obj.put("faceFaqActionTitleFontSize", faceFaqEntryFontSize);
                }
                if (!TextUtils.isEmpty(faceFaqContent)) {
                    obj.put("faceFaqActionRef", faceFaqContent);
                }
                if (!TextUtils.isEmpty(faceFaqContact)) {
                    obj.put("faceFaqContact", faceFaqContact);
                }

                if (!TextUtils.isEmpty(userProtocolUrl)) {
                    obj.put("userProtocolUrl", userProtocolUrl);
                }
                if (!TextUtils.isEmpty(userProtocolUrlTextColor)) {
                    obj.put("userProtocolUrlTextColor", userProtocolUrlTextColor);
                }
                if (!TextUtils.isEmpty(userProtocolBubbleText)) {
                    obj.put("userProtocolBubbleText", userProtocolBubbleText);
                }
                if (!TextUtils.isEmpty(userProtocolUrlText)) {
                    obj.put("userProtocolUrlText", userProtocolUrlText);
                }
                // These six keys are written whenever the puts get this far, using their defaults
                // when the Uri gave nothing usable.
                obj.put("faceFaqShowFaqEntry", faceFaqShowFaqEntry);
                obj.put("ignoreFaceGuide", ignoreScanBool);
                obj.put("faceCollectShadeMode", faceCollectShadeMode);
                obj.put("faceVoiceBroadcastMode", faceVoiceBroadcastMode);
                obj.put("faceAuthTimeOutPeriod", faceAuthTimeOutPeriod);
                obj.put("faceAuthAlwaysTryAgain", faceAuthAlwaysTryAgain);
                // Both colours come from the escaped-copy loop and already carry a leading '#'.
                if (!TextUtils.isEmpty(yodaCommonThemeColor)) {
                    obj.put("yodaCommonThemeColor", yodaCommonThemeColor);
                }
                if (!TextUtils.isEmpty(yodaButtonTextColor)) {
                    obj.put("yodaButtonTextColor", yodaButtonTextColor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return obj;

        } else {
            // obj is still null on this branch, so callers must null-check the result.
            return obj;
        }
    }

    public static String buildPageUrl(String requestCode, String action, String theme, String listIndex) {
        return null;
    }

}
