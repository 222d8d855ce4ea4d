/*
 * Stores login-screen UI options in static fields, so every reader in the process shares one copy:
 * titles, button texts, a title click listener, a display priority and a set of show/hide flags.
 * The nested Builder is the public way to change them, and each of its setters writes through to
 * the static state as soon as it is called. Library code reads the values through static getters,
 * most of them limited by RestrictTo to the library or library group. Every boolean starts as
 * true, the strings and the listener start as null, and displayPriority starts as 0 until a
 * Builder sets them.
 */
package com.meituan.passport;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.RestrictTo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class PassportUIConfig extends PassportConfig {

    /**
     * Marks int parameters such as the level in setDisplayPriority; it has no elements and is
     * dropped at compile time, so by itself it does not restrict which values are accepted.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DisplayPriorityType {
    }

    private static String titleText;
    private static String leftButtonText;
    private static String rightButtonText;
    private static String subtitle;
    private static View.OnClickListener titleClickListener;
    private static boolean showTopBar = true;
    /**
     * Only ever written with non-empty text, because the Builder ignores empty input; once set, it
     * cannot be cleared back to null through the Builder.
     */
    private static String customTitle;// 自定义标题
    private static boolean autoFinish = true;

    /**
     * Stays 0 until setDisplayPriority is called, and that default is what getDisplayPriority
     * returns.
     */
    private static int displayPriority;

    private static boolean showBackButton = true;
    private static boolean showNavigationBar = true;

    private static boolean showLogo = true;
    private static boolean showKeyboard = true;
    private static boolean showAgreement = true;
    private static boolean showFooter = true;

    private static boolean legacyFlag = true;

    private static boolean showSplash = true;

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static String getSubtitle() {
        return subtitle;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static String getRightButtonText() {
        return rightButtonText;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static View.OnClickListener getTitleClickListener() {
        return titleClickListener;
    }

    /**
     * Scoped to LIBRARY alone, which is narrower than the LIBRARY_GROUP scope on most other
     * getters.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static String getCustomTitle() {
        return customTitle;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static boolean getAutoFinish() {
        return autoFinish;
    }

    /**
     * The only getter here without a RestrictTo scope, so any caller may read it; it returns 0 if
     * no level was ever set.
     */
    public static int getDisplayPriority() {
        return displayPriority;
    }


    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static boolean getShowKeyboard() {
        return showKeyboard;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static boolean getShowFooter() {
        return showFooter;
    }


    /**
     * Deprecated, yet still backed by a live field that setLegacyFlag on the Builder can change.
     */
    @Deprecated
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static boolean getLegacyFlag() {
        return legacyFlag;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static boolean getShowSplash() {
        return showSplash;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static String getTitleText() {
        return titleText;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static String getLeftButtonText() {
        return leftButtonText;
    }

    /**
     * 是否显示协议
     *
     * @return true表示显示，false表示隐藏
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static boolean getShowAgreement() {
        return showAgreement;
    }


    /**
     * 是否显示顶部栏
     *
     * @return true表示显示，false表示隐藏
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static boolean getShowTopBar() {
        return showTopBar;
    }


    /**
     * 是否显示后退按钮
     *
     * @return true表示显示，false表示隐藏
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static boolean getShowBackButton() {
        return showBackButton;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static boolean getShowLogo() {
        return showLogo;
    }

    /**
     * Its field is the only one the Builder writes directly, with no private setter in between.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static boolean getShowNavigationBar() {
        return showNavigationBar;
    }

    /**
     * These private setters are reachable only from inside this class, which in practice means the
     * nested Builder, so every outside change goes through the Builder.
     */
    private static void setCustomTitle(String text) {
        customTitle = text;
    }

    private static void setShowSplash(boolean show) {
        showSplash = show;
    }

    private static void setShowAgreement(boolean show) {
        showAgreement = show;
    }

    private static void setShowTopBar(boolean show) {
        showTopBar = show;
    }

    private static void setLegacyFlag(boolean flag) {
        legacyFlag = flag;
    }

    private static void setDisplayPriority(int level) {
        displayPriority = level;
    }

    private static void setShowKeyboard(boolean show) {
        showKeyboard = show;
    }

    private static void setAutoFinish(boolean isAuto) {
        autoFinish = isAuto;
    }

    private static void setLeftButtonText(String text) {
        leftButtonText = text;
    }

    private static void setTitleText(String text) {
        titleText = text;
    }

    private static void setSubtitle(String text) {
        subtitle = text;
    }

    private static void setRightButtonText(String text) {
        rightButtonText = text;
    }

    private static void setTitleClickListener(View.OnClickListener listener) {
        titleClickListener = listener;
    }

    private static void setShowBackButton(boolean show) {
        showBackButton = show;
    }

    private static void setShowFooter(boolean show) {
        showFooter = show;
    }

    private static void setShowLogo(boolean show) {
        showLogo = show;
    }


    /**
     * Passing Builder as the type argument ties it to the parent builder; each setter here returns
     * this so that calls can be chained.
     */
    public static final class Builder extends PassportConfig.Builder<PassportUIConfig.Builder> {

        /**
         * 设置自定义标题显示的内容
         *
         * @param customTitle :设置标题显示内容，为空时忽略
         * @return :build
         */
        public Builder setCustomTitle(String customTitle) {
            // Null or empty text is skipped, so an earlier custom title is kept rather than
            // overwritten. For example, setCustomTitle("") after setCustomTitle("A") leaves "A" in
            // place.
            if (!TextUtils.isEmpty(customTitle)) {
                PassportUIConfig.setCustomTitle(customTitle);
            }
            return this;
        }

        public Builder setShowNavigationBar(boolean value) {
            // As a static nested class, Builder can assign the private static field directly.
            showNavigationBar = value;
            return this;
        }


        public Builder setShowSplash(boolean show) {
            PassportUIConfig.setShowSplash(show);
            return this;
        }


        public Builder setShowAgreement(boolean show) {
            PassportUIConfig.setShowAgreement(show);
            return this;
        }

        public Builder setShowTopBar(boolean show) {
            PassportUIConfig.setShowTopBar(show);
            return this;
        }

        public Builder setLegacyFlag(boolean show) {
            PassportUIConfig.setLegacyFlag(show);
            return this;
        }

        /**
         * The level is stored as given with no range check, so any int, including a negative one,
         * becomes the display priority.
         */
        public Builder setDisplayPriority(@DisplayPriorityType int level) {
            PassportUIConfig.setDisplayPriority(level);
            return this;
        }

        public Builder setShowKeyboard(boolean show) {
            PassportUIConfig.setShowKeyboard(show);
            return this;
        }


        public Builder setAutoFinish(boolean isAuto) {
            PassportUIConfig.setAutoFinish(isAuto);
            return this;
        }


        /**
         * Unlike setCustomTitle, null or empty text is stored as it stands, so passing null clears
         * a text that was set before.
         */
        public Builder setLeftButtonText(String text) {
            PassportUIConfig.setLeftButtonText(text);
            return this;
        }

        public Builder setTitleText(String text) {
            PassportUIConfig.setTitleText(text);
            return this;
        }

        public Builder setSubtitle(String text) {
            PassportUIConfig.setSubtitle(text);
            return this;
        }

        public Builder setRightButtonText(String text) {
            PassportUIConfig.setRightButtonText(text);
            return this;
        }

        /**
         * The static field keeps the listener, and everything the listener refers to, reachable
         * until another call replaces it.
         */
        public Builder setTitleClickListener(View.OnClickListener listener) {
            PassportUIConfig.setTitleClickListener(listener);
            return this;
        }

        /**
         * 设置是否显示后退按钮
         *
         * @param show true表示显示，false表示隐藏
         * @return Builder
         */
        public Builder setShowBackButton(boolean show) {
            PassportUIConfig.setShowBackButton(show);
            return this;
        }


        /**
         * 是否显示登录Footer
         *
         * @param show true表示显示，false表示隐藏
         * @return Builder
         */
        public Builder setShowFooter(boolean show) {
            PassportUIConfig.setShowFooter(show);
            return this;
        }

        /**
         * 设置是否显示logo图标
         *
         * @param show true表示显示，false表示隐藏
         * @return Builder
         */
        public Builder setShowLogo(boolean show) {
            PassportUIConfig.setShowLogo(show);
            return this;
        }

    }

    /**
     * Each call returns a new Builder, but all Builders write the same static fields, so two
     * builders never keep separate settings; the last call made on any of them wins.
     */
    public static Builder newBuilder() {
        return new Builder();
    }


}
