/*
 * Process-wide static store for the active app id and biz id, plus the token strings that token
 * getters return. It starts from the demo app id and the "navi_debug" biz id. updateCOnfig
 * overwrites both from an InfoProvider, and the setters can change them at any time. Every caller
 * shares the same static fields, so the last write wins.
 */
package com.meituan.sankuai.navisdk.shadow.init;

import android.annotation.SuppressLint;

import androidx.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Keep
public class TokenHolder {

    /**
     * Has source retention only, so it exists for compile-time lint checks on app-id ints and is
     * absent from the class files.
     */
    @Retention( RetentionPolicy.SOURCE )
    @Keep
    public @interface AppId {
    }

    public static final int AUTO_CAR = 614;

    public static final int RIDE_DRIVER_APP_ID = 17;
    public static final int MT_APP_ID = 10;
    public static final int WAIMA_APP_ID = 272;

    public static final int MAP_APP_APP_ID = 396;


    /**
     * Not final, so it can be reassigned at runtime. Both token getters read this one field.
     */
    public static String NAVI_BIZ_TOKEN = "YOUR_NAVI_BIZ_TOKEN";

    //图片选择
    public static String NAVI_PICTURE_SELECT_TOKEN = "YOUR_NAVI_PICTURE_SELECT_TOKEN";

    /**
     * Final with the same initial text as NAVI_BIZ_TOKEN. It does not follow later changes to that
     * field.
     */
    public static final String READ_PHONE_STATE_TOKEN = "YOUR_NAVI_BIZ_TOKEN";

    //导航 Demo appId
    public static final int NAVI_DEMO_APP_ID = 378;

    public static int sAppId = NAVI_DEMO_APP_ID;
    public static String sBizId = "navi_debug";


    @AppId
    public static int getAppId() {
        return sAppId;
    }

    public static String getBizId() {
        return sBizId;
    }

    @SuppressLint( "WrongConstant" )
    public static void updateCOnfig( InfoProvider infoProvider ) {
        if ( infoProvider == null ) {
            return;
        }
        TokenHolder.setBizId( infoProvider.getBizId());
        TokenHolder.setAppId( infoProvider.getAppId() );
    }

    @Keep
    public static String getLightNaviBizToken() {
        // Returns the same field as getNaviBizToken.
        return NAVI_BIZ_TOKEN;
    }

    @Keep
    public static String getNaviBizToken() {
        return NAVI_BIZ_TOKEN;
    }

    public static void setAppId(@AppId int appId) {
        sAppId = appId;
    }

    public static void setBizId(String consumerId) {
        sBizId = consumerId;
    }
}
