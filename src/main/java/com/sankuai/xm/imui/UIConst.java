/*
 * Collects IMUI constants into nested holder classes grouped by topic: message menu durations,
 * message view sizing and keys, broadcast subtypes, broadcast action strings and a common key. The
 * nested classes are non-static inner classes, but their fields are compile-time constants, so
 * they are read as UIConst.Group.NAME without any instance. The groups marked deprecated hold
 * error codes, permission codes and a chat-status alias.
 */
package com.sankuai.xm.imui;

import com.sankuai.xm.im.IMConstant;

/**
 * IMUI使用的常量
 */
public class UIConst {

    /**
     * Both values are milliseconds and fit in int.
     */
    public class MsgMenu {
        /**
         * 10 × 60 × 1000 = 600000.
         */
        public static final int TEN_MINUTES = 600000;
        /**
         * 7 × 24 × 60 × 60 × 1000 = 604800000, which is below the int maximum of about 2.1
         * billion.
         */
        public static final int ONE_WEEK = 604800000;
    }

    public class MsgView {
        public static final int MAX_WIDTH = 500;
        public static final String CUSTOM_MAX_WIDTH_KEY = "XM_SDK_CUSTOM_MAX_WIDTH";
        public static final String CANCEL_RE_EDIT_PREFIX = "Cancel_Re_Edit_";
        public static final int MIN_SIZE = 200;
        public static final String UNFOLD_CLICK_KEY = "TEXT_MSG_IS_CLICK_UNFOLD";
    }

    public class SessionBroadcast {
        /**
         * Short values that distinguish session broadcast variants.
         */
        public static final short SESSION_TYPE_DEFAULT = 0;
        public static final short SESSION_TYPE_CHANGED = 1;
    }

    public class SyncBroadcast {
        /**
         * Short values that distinguish sync broadcast variants; 1 marks the remote variant.
         */
        public static final short SYNC_TYPE_DEFAULT = 0;
        public static final short SYNC_TYPE_REMOTE = 1;
    }

    public class BroadcastType {
        /**
         * Action strings shared by whoever sends and whoever receives these broadcasts, so they
         * must match exactly on both sides.
         */
        public static final String CONNECT_STATUS_ACTION = "com.sankuai.xm.XM_CONNECT_STATUS";
        public static final String REMOTE_SYNC_ACTION = "com.sankuai.xm.XM_REMOTE_SYNC";
        public static final String SESSION_LIST_CHANGE_ACTION = "com.sankuai.xm.XM_SESSION_LIST_CHANGE";
    }

    public class CommonKey {
        public static final String ENV_KEY = "xm_sdk_env";
    }

    @Deprecated
    public class ErroNo {
        public static final int ERROR_UNKNOWN = -1;
        public static final int ERROR_NONE = 0;
        public static final int ERROR_10001 = 10001;
        public static final int ERROR_10002 = 10002;
        public static final int ERROR_10003 = 10003;
        public static final int ERROR_10004 = 10004;
        public static final int ERROR_10005 = 10005;
        public static final int ERROR_10006 = 10006;
        public static final int ERROR_10007 = 10007;
        public static final int ERROR_10008 = 10008;
        public static final int ERROR_10009 = 10009;
        public static final int ERROR_10010 = 10010;
        public static final int ERROR_10017 = 10017;
        public static final int ERROR_10020 = 10020;
        /**
         * Listed out of numeric order; the order has no effect on the values.
         */
        public static final int ERROR_10019 = 10019;
        public static final int ERROR_10100 = 10100;
    }

    /**
     * Declares no members of its own and exposes the constants inherited from
     * IMConstant.ChatValidStatus under this name.
     */
    @Deprecated
    public class ChatValidStatus extends IMConstant.ChatValidStatus {
    }

    @Deprecated
    public class PermissionCode {
        public static final int PERMISSION_CODE_100 = 100;
        public static final int PERMISSION_CODE_101 = 101;
        public static final int PERMISSION_CODE_102 = 102;
        public static final int PERMISSION_CODE_104 = 104;
        public static final int PERMISSION_CODE_105 = 105;
    }
}
