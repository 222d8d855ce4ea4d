/*
 * String keys looked up in route message parameters; ConvertUtils.parseIntentModel reads the
 * intent group when building an Intent.
 */
package com.sankuai.saas.foundation.appevent.util;

public class Constants {

    /**
     * intent 相关字段
     */
    public static final String PACKAGE_NAME = "packageName";
    /**
     * Parsed with Boolean.parseBoolean, so only the text "true", in any case, asks for the
     * package's launch intent.
     */
    public static final String USE_LAUNCH_INTENT = "useLaunchIntent";
    /**
     * A missing key counts as true; any value other than "true" stops the Intent being pinned to a
     * package.
     */
    public static final String LIMITED_PACKAGE = "limitedPackage";
    public static final String CLASS_NAME = "className";
    public static final String ACTION = "action";
    public static final String CATEGORY = "category";
    public static final String URI = "uri";
    public static final String TYPE = "type";
    public static final String FLAGS = "flags";
    /**
     * Read only when CATEGORY is absent; holds a JSON array of category names.
     */
    public static final String CATEGORIES = "categories";
    public static final String EXTRA_PARAMS = "extraParams";
    /**
     * call相关字段
     */
    public static final String START_FOR_RESULT = "startForResult";
    public static final String REQUEST_CODE = "requestCode";
    public static final String RESULT_CODE = "resultCode";

    public static final String INTENT_TYPE = "intentType";
    public static final String SEND_FOR_LOCAL = "sendForLocal";
    public static final String START_FOR_FOREGROUND = "startForForeground";

    public static final String LOG_SCENE = "appevent";
}
