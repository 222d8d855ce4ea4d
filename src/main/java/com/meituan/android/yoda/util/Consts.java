/*
 * Holds constants shared by the package: key strings, environment names with their base URLs, page
 * URLs, error codes and messages, and small integer flags. Every field is a static final primitive
 * or String set from a literal, so its value is copied into each class that uses it. A changed
 * value takes effect there only after those classes are recompiled.
 */
package com.meituan.android.yoda.util;

/**
 * 常量类
 */
public final class Consts {

    public static final int ERROR_CODE_1210000 = 1210000;
    public static final int ERROR_CODE_121234 = 121234;
    public static final int ERROR_CODE_121235 = 121235;
    public static final int ERROR_CODE_121000 = 121000;
    /**
     * Chinese message texts meaning "camera broken" and "resource loading failed".
     */
    public static final String ERROR_TEXT_1 = "相机损坏";
    public static final String ERROR_TEXT_2 = "资源加载失败";

    /**
     * 手机号
     */
    public static final String MOBILE = "mobile";
    public static final String STATUS = "status";
    public static final String SUCCESS = "success";
    public static final String CANCEL = "cancel";
    public static final String CODE = "code";
    public static final String VOICE_CODE = "voicecode";
    /**
     * 图形验证标识
     */
    public static final String CAPTCHA_CODE = "captchacode";
    /**
     * 身份证号
     */
    public static final String IDENTITY_NUM = "identityNum";
    public static final String FE_VERSION = "feVersion";
    public static final String FE_PORTRAIT_UI_TYPE = "fePortraitUIType";
    public static final String BIRTHDAY = "birthday";
    public static final String GEOLOCATION = "geolocation";
    public static final String COUNTRY = "country";
    public static final String MOBILE_INTER_CODE = "mobileInterCode";
    public static final String REAL_NAME = "realName";
    public static final String ERROR_CODE_KEY = "errorCode";
    public static final String LIST_INDEX = "listIndex";
    public static final String PROMPT = "prompt";

    /**
     * BASE_URL and the three environment URLs below each end in a slash, so a relative path such
     * as GENERAL_PAGE_PATH can be appended without doubling or losing a slash.
     */
    public static final String BASE_URL = "https://verify.vendor.example/";

    /**
     * staging环境
     */
    public static final String STAGE_BASE_URL = "https://verify.inf.st.vendor.example/";

    /**
     * test环境
     */
    public static final String TEST_BASE_URL = "https://verify.inf.test.vendor.example/";

    /**
     * dev环境
     */
    public static final String DEV_BASE_URL = "https://verify.inf.dev.vendor.example/";

    /**
     * STAGING_ENV, DEV_ENV and TEST_ENV are environment names, and the two label strings are
     * separate display texts. No label is declared for dev.
     */
    public static final String STAGING_ENV = "staging";

    public static final String ENV = "env";

    public static final String TEST_ENV_LABEL = "Test环境";

    public static final String STAGE_ENV_LABEL = "Stage环境";

    public static final String DEV_ENV = "dev";

    public static final String TEST_ENV = "test";


    /**
     * yoda资源下载前缀
     */
    public static final String RESOURCE_BASE_URL = "http://s3plus.vendor.example/v1/mss_BUCKET_ID/yoda-resources/";
    /**
     * yoda资源文件的后缀
     */
    public static final String PNG_SUFFIX = ".png";

    /**
     * knb方式的yoda
     */
    public static final String YODA_KNB = "YodaKNB";

    /**
     * These snake_case values differ from the camelCase REQUEST_CODE_KEY ("requestCode") further
     * down; they are different keys.
     */
    public static final String ORIGIN_REQUEST_CODE = "origin_request_code";
    public static final String PRE_REQUEST_CODE = "pre_request_code";
    public static final String REQUEST_CODE = "request_code";
    public static final String FIRST_TYPE = "first_type";
    /**
     * FLAG_MIN_INT_PLUS_ONE can be negated without overflow: -(-2147483647) is 2147483647, which
     * is Integer.MAX_VALUE.
     */
    public static final int FLAG_MINUS_ONE = -1;
    /**
     * Integer.MIN_VALUE + 1
     */
    public static final int FLAG_MIN_INT_PLUS_ONE = -2147483647;
    public static final String SWITCH_TEXT = "switchText";
    public static final String ID_KEY = "id";
    /**
     * TYPE_KEY and TYPE both hold "type", and ACTION_KEY and ACTION both hold "action", so either
     * name of each pair reads the same entry.
     */
    public static final String TYPE_KEY = "type";
    public static final String RISK_LEVEL_INFO = "riskLevelInfo";
    public static final String DATA = "data";
    public static final String OPEN_FILE_COUNT = "open_file_count";
    public static final String OPEN_FILE_CONTENT = "open_file_content";

    /**
     * YodaWeb纯H5方式
     */
    public static final String YODA_WEB = "YodaWeb";
    public static final String SUCC_CALLBACK_KNB_FUN = "succCallbackKNBFun";
    public static final String ADD_REQUEST_SIGNATURE = "addRequestSignature";
    public static final String GET_FINGERPRINT = "getFingerprint";
    public static final String FACE_IMAGE = "faceImage";
    public static final String FACE_RECT = "faceRect";
    public static final String FACE_POINTS = "facePoints";

    public static final String ACCESSIBILITY_ENABLED = "accessibility_enabled";
    /**
     * RESPONSE_CODE is "response_code" and RESPONSE_CODE_KEY is "responseCode"; the two do not
     * match.
     */
    public static final String RESPONSE_CODE = "response_code";
    /**
     * 1500 milliseconds, which is 1.5 seconds.
     */
    public static final int TIMEOUT_MS_1500 = 1500;
    public static final String MESSAGE = "message";

    /**
     * These names only restate their values. The FACE_TYPE constants below are declared out of
     * numeric order, with 1 first.
     */
    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;

    public static final int FACE_TYPE_1 = 1;
    public static final int FACE_TYPE_0 = 0;
    public static final int FACE_TYPE_2 = 2;
    public static final int FACE_TYPE_3 = 3;
    /**
     * Full URLs, not paths relative to BASE_URL.
     */
    public static final String FACE_PROTOCOL_URL = "http://verify.vendor.example/faceProtocol";
    public static final String FACE_HELP_URL = "http://verify.vendor.example/faceHelp";

    public static final String SOURCE = "source";

    public static final String PURCHASED_DEAL = "purchaseddeal";

    public static final String THEME = "theme";
    public static final String NEXT = "next";
    /**
     * 评级信息
     */
    public static final String RISK_LEVEL = "riskLevel";
    /**
     * FLAG_ONE and FLAG_ONE_ALT are both 1, so comparing a value with either gives the same
     * result.
     */
    public static final int FLAG_FOUR = 4;
    public static final int FLAG_THREE = 3;
    public static final int FLAG_ONE = 1;
    public static final int FLAG_TWO = 2;
    public static final int FLAG_ONE_ALT = 1;

    /**
     * Both constants hold the same string.
     */
    public static final String MEITUAN_KEY = "meituan";
    public static final String MEITUAN_NAME = "meituan";
    public static final String YODA_JS_ACTION = "YodaJsAction";
    public static final String YODA_JS_UPDATE_TITLE_ACTION = "YodaJsUpdateTitleAction";
    public static final String YODA_WEB_CALLBACK = "yodaWebCallback";
    public static final String ACTION_KEY = "action";
    public static final String BV_KEY = "bv";
    public static final String FINGERPRINT = "fingerprint";
    public static final String BEHAVIOR = "behavior";
    public static final String PIC_INFO = "Picinfo";

    /**
     * 普通H5的path, 拼接上baseUrl后能找到对应的H5
     */
    public static final String GENERAL_PAGE_PATH = "v2/app/general_page?";

    /**
     * GENERAL_PAGE_PATH above ends in "?", so name=value pairs are appended directly after it.
     */
    public static final String CATEGORY = "category";
    public static final String TYPE = "type";

    /**
     * 普通文本颜色值
     */
    public static final String YODA_COMMON_THEME_COLOR = "yodaCommonThemeColor";
    /**
     * 文本按钮颜色
     */
    public static final String YODA_BUTTON_TEXT_COLOR = "yodaButtonTextColor";
    /**
     * These repeat the strings of YODA_COMMON_THEME_COLOR and YODA_BUTTON_TEXT_COLOR, so each pair
     * names one key.
     */
    public static final String YODA_THEME_COLOR_KEY = "yodaCommonThemeColor";
    public static final String YODA_BUTTON_COLOR_KEY = "yodaButtonTextColor";
    /**
     * The value is spelled "wenview_url", and a lookup must use that exact string.
     */
    public static final String WENVIEW_URL = "wenview_url";

    public static final String FACE_COLLECT_SHADE_MODE = "faceCollectShadeMode";
    public static final String FACE_VOICE_BROADCAST_MODE = "faceVoiceBroadcastMode";
    public static final String FACE_AUTH_TIME_OUT_PERIOD = "faceAuthTimeOutPeriod";
    public static final String FACE_AUTH_ALWAYS_TRY_AGAIN = "faceAuthAlwaysTryAgain";
    public static final String AUTO_SEND = "autoSend";
    public static final String NEXT_VERIFY_METHOD_ID = "nextVerifyMethodId";
    public static final String REGIONAL_CHOICE = "regionalChoice";
    /**
     * Like the face URLs, these are full addresses and are not built from BASE_URL.
     */
    public static final String REGIONAL_CHOICE_URL = "http://verify.vendor.example/sms/regionalChoice.html";
    public static final String SMS_HELP_URL = "http://verify.vendor.example/sms/smsHelp.html";
    public static final String REQUEST_CODE_KEY = "requestCode";
    public static final String RESPONSE_CODE_KEY = "responseCode";
    public static final String YODA_VERIFY = "yodaVerify";
    public static final String ACTION = "action";

}
