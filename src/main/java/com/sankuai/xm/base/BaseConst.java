/*
 * Gathers constants for the SDK: cache key names built on a shared prefix, a report tag and module
 * names, scene and image type codes, privacy key strings, and two enums whose constant names are
 * lowercase words. Nothing here is computed at run time, and no member holds state.
 */
package com.sankuai.xm.base;

/**
 * 基础属性
 */

public class BaseConst {

    //默认操作条目
    public static final int DEFAULT_LIMIT = 500;
    //缓存key前缀
    public static final String SDK_PREFIX = "xm_sdk_";
    /**
     * Each key is the prefix plus a field name, so UID_KEY is "xm_sdk_uid"; changing SDK_PREFIX
     * renames every such key.
     */
    public static final String UID_KEY = SDK_PREFIX + "uid";
    public static final String THIRD_USER_ID_KEY = SDK_PREFIX + "thirdUserId";
    public static final String AL_TOKEN_KEY = SDK_PREFIX + "alToken";
    // SDK名称
    public static final String SDK_NAME = "xm";

    public static final String REPORT_TAG = "imsdk_report";

    public static final String ENABLE_CONN_DOWNGRADE_KEY = "enable_conn_downgrade";


    public static class SceneType {

        public static final int SCENE_TYPE_0 = 0;

        public static final int SCENE_TYPE_1 = 1;
    }

    public static class PRIVACY {
        public static final String KEY_1 = "<privacy-token-1>";
        public static final String KEY_2 = "<privacy-token-2>";
        public static final String KEY_3 = "<privacy-token-2>";
        public static final String KEY_4 = "<privacy-token-2>";
        public static final String KEY_5 = "<privacy-token-2>";
        public static final String KEY_6 = "<privacy-token-2>";
        public static final String KEY_7 = "<privacy-token-3>";
        public static final String KEY_8 = "<privacy-token-4>";
        public static final String KEY_9 = "<privacy-token-5>";
    }

    /**
     * 图片类型
     */
    public class ImageType {
        /**
         * ImageType is an inner class yet may hold these static finals because they are constant
         * values; they are read as BaseConst.ImageType.IMAGE_TYPE_1 with no enclosing instance.
         */
        public static final short IMAGE_TYPE_1 = 1;
        public static final short IMAGE_TYPE_2 = 2;
        public static final short IMAGE_TYPE_3 = 3;
        public static final short IMAGE_TYPE_4 = 4;
    }

    public class Module {
        public static final String MODULE_BASE = "base";
        public static final String MODULE_IMKIT = "imkit";
        public static final String MODULE_IMLIB = "imlib";
        public static final String MODULE_IMUI = "imui";
        public static final String MODULE_INTEGRATION = "integration";
        public static final String MODULE_CRYPTO = "crypto";
        public static final String MODULE_CORE = "core";
    }

    public static enum RhinoMsgOwnerType {
        /**
         * The constants are lowercase, so name() and toString() give strings such as "groupchat";
         * renaming one changes those strings.
         */
        chat,
        groupchat,
        pubchat,
    }

    public static enum RhinoMsgCategory {
        image,
        media,
        document,
        other
    }
}
