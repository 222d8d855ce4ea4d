/*
 * Groups constant keys: display priority levels 0 to 2, a deprecated argument key, and keys for
 * the voice-login and resend dynamic login actions.
 */
package com.meituan.passport;

public interface StaticKey {

    interface DisplayPriority {
        int PRIORITY_LEVEL_0 = 0;
        int PRIORITY_LEVEL_1 = 1;
        int PRIORITY_LEVEL_2 = 2;
    }

    @Deprecated
    interface Arguments {

        @Deprecated
        String POI_ID = "poiid";

    }


    interface DynamicLoginKey {
        //语音登录
        String VOICE_KEY = "vioce";

        //重新发送
        String RESEND_KEY = "resend";
    }
}
