/*
 * Holds permission names as string constants so code can refer to them without repeating the
 * literals. Two are standard Android permissions, and six are custom permissions under the app's
 * own package name.
 */
package com.sankuai.scsx.common;

public final class Manifest {
    public static final class permission {
        /**
         * Allows applications to access information about Wi-Fi networks.
         **/
        public static final String ACCESS_WIFI_STATE = "android.permission.ACCESS_WIFI_STATE";
        /**
         * The custom permissions share one package prefix and differ only in their final segments.
         */
        public static final String C2D_MESSAGE = "com.sankuai.scsx.android.shuguopai.permission.C2D_MESSAGE";
        /**
         * Allows applications to open network sockets.
         **/
        public static final String INTERNET = "android.permission.INTERNET";
        /**
         * Unlike its neighbours, this one has a push segment before permission.
         */
        public static final String PUSH_MESSAGE = "com.sankuai.scsx.android.shuguopai.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.sankuai.scsx.android.shuguopai.permission.MIPUSH_RECEIVE";
        public static final String PROCESS_PUSH_MSG = "com.sankuai.scsx.android.shuguopai.permission.PROCESS_PUSH_MSG";
        public static final String PUSH_PROVIDER = "com.sankuai.scsx.android.shuguopai.permission.PUSH_PROVIDER";
        public static final String PUSH_WRITE_PROVIDER = "com.sankuai.scsx.android.shuguopai.permission.PUSH_WRITE_PROVIDER";
    }
}
