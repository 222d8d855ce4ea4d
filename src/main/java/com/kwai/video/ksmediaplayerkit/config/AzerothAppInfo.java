/*
 * Supplies the app details that the parent class from the middleware asks for, built from a
 * Context and one string given at construction. m() casts the stored context to Application, n()
 * and o() both return the constructor string, p() returns KSMediaPlayerUtils.getDeviceId(), and
 * the six remaining methods return empty strings.
 */
package com.kwai.video.ksmediaplayerkit.config;

import android.app.Application;
import android.content.Context;

import com.kwai.video.ksmediaplayerkit.utils.KSMediaPlayerUtils;

public class AzerothAppInfo extends com.kwai.middleware.azeroth.b.a_2 {

    private String appName;
    private Context context;

    /**
     * The context must be an Application instance, because m() casts it and throws
     * ClassCastException for any other Context; AzerothConfigProvider passes the context it was
     * built with.
     */
    public AzerothAppInfo(Context context, String pf) {
        this.context = context;
        this.appName = pf;
    }

    @Override
    public Application m() {
        return (Application) context;
    }

    @Override
    public String n() {
        return appName;
    }

    @Override
    public String o() {
        return appName;
    }

    @Override
    public String p() {
        return KSMediaPlayerUtils.getDeviceId();
    }

    @Override
    public String q() {
        return "";
    }

    @Override
    public String r() {
        return "";
    }

    @Override
    public String s() {
        return "";
    }

    @Override
    public String t() {
        return "";
    }

    @Override
    public String u() {
        return "";
    }

    @Override
    public String v() {
        return "";
    }
}
