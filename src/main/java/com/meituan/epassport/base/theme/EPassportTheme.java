/*
 * Holds the look and switches of the passport screens: colors, drawables, login type, protocol
 * links and feature flags. A Builder created with a Context fills in defaults, resolving color
 * resources into color ints at that moment. build copies every field into a new theme. The theme
 * stays mutable afterwards through its setters and add-link methods, and its two link maps are the
 * same map objects the Builder held.
 */
package com.meituan.epassport.base.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.meituan.epassport.base.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 主题
 */
public class EPassportTheme {

    // 主题色
    private int themeColor;
    // 验证码文字颜色
    private ColorStateList captchaTextColor;
    // 是否支持注册
    private boolean enableSignUp;
    // 按钮背景色
    private int buttonBackground;
    // 登录方式
    private LoginType loginType;
    // 返回按钮
    private int backIcon;
    // 标题字体颜色
    private int titleTextColor;
    // 列表选中样式背景
    private int listItemBackground;
    // 未选中tab字体颜色
    private int tabNormalColor;
    // 是否显示返回按钮
    private boolean showBackButton;
    // 上下tab支持
    private boolean enableLoginTab;
    // 是否展示未注册提示
    private boolean showLoginHint;
    // 主视图背景色
    private int backgroundColor;
    // 页面文字颜色
    private int textColor;
    // 是否展示隐私协议
    private boolean showProtocol;
    // 注册界面的隐私按钮
    private int privacyButtonBackground;

    /**
     * Taken from the Builder, whose constructor leaves it false.
     */
    private boolean rememberPassword;

    /**
     * Taken from the Builder, whose constructor leaves it false.
     */
    private boolean voiceLoginEnabled;

    /**
     * Taken from the Builder, whose constructor leaves it false.
     */
    private boolean showPhoneInactive;

    /**
     * Starts true in the Builder, unlike the neighbouring flags, which start false.
     */
    private boolean showForgotOldPassword;

    /**
     * Taken from the Builder, whose constructor leaves it false.
     */
    private boolean registerWarningEnabled;

    /**
     * Resolved through ContextCompat.getColor in the Builder constructor, so it holds a color int
     * rather than a resource id.
     */
    private int warningColor;

    /**
     * The Builder constructor leaves this null.
     */
    private String customerFindTips;


    public int getBackIcon() {
        return backIcon;
    }

    public int getButtonBackground() {
        return buttonBackground;
    }

    public int getPrivacyButtonBackground() {
        return privacyButtonBackground;
    }

    // 底部协议
    private String agreementTitle;

    // 底部协议分隔符
    private String separator;
    /**
     * Kept apart from separator above, though the Builder starts both at the same string;
     * setAgreementSeparator and withAgreementSeparator write only this field.
     */
    private String agreementSeparator;
    // 底部协议链接颜色
    private int linkColor;
    /**
     * This and the map below are the very LinkedHashMap instances of the Builder, so iteration
     * follows insertion order and a change through either object shows in both.
     */
    private Map<String, View.OnClickListener> leftLinkListeners;
    private Map<String, View.OnClickListener> rightLinkListeners;


    /**
     * Public, so a Builder can be passed in directly instead of calling build. Ints and booleans
     * are copied, but the two link maps and captchaTextColor are stored by reference.
     */
    public EPassportTheme(Builder builder) {
        this.themeColor = builder.themeColor;
        this.captchaTextColor = builder.captchaTextColor;
        this.enableSignUp = builder.enableSignUp;
        this.buttonBackground = builder.buttonBackground;
        this.loginType = builder.loginType;
        this.backIcon = builder.backIcon;
        this.titleTextColor = builder.titleTextColor;
        this.listItemBackground = builder.listItemBackground;
        this.tabNormalColor = builder.tabNormalColor;
        this.showBackButton = builder.showBackButton;
        this.enableLoginTab = builder.enableLoginTab;
        this.showLoginHint = builder.showLoginHint;
        this.backgroundColor = builder.backgroundColor;
        this.textColor = builder.textColor;
        this.showProtocol = builder.showProtocol;
        this.privacyButtonBackground = builder.privacyButtonBackground;
        this.leftLinkListeners = builder.leftLinkListeners;
        this.separator = builder.separator;
        this.agreementTitle = builder.agreementTitle;
        this.agreementSeparator = builder.agreementSeparator;
        this.linkColor = builder.linkColor;
        this.rightLinkListeners = builder.rightLinkListeners;
        this.rememberPassword = builder.rememberPassword;
        this.voiceLoginEnabled = builder.voiceLoginEnabled;
        this.showPhoneInactive = builder.showPhoneInactive;
        this.showForgotOldPassword = builder.showForgotOldPassword;
        this.registerWarningEnabled = builder.registerWarningEnabled;
        this.warningColor = builder.warningColor;
        this.customerFindTips = builder.customerFindTips;
    }

    public void addRightLink(String key, View.OnClickListener listener) {
        if (!TextUtils.isEmpty(key) && listener != null) {
            // Keys are link texts. An empty key or a null listener is dropped silently, and a
            // repeated key replaces the listener while the key keeps its first position in the
            // LinkedHashMap.
            this.rightLinkListeners.put(key, listener);
        }
    }

    public void addLeftLink(String key, View.OnClickListener listener) {
        if (!TextUtils.isEmpty(key) && listener != null) {
            // Same filtering as addRightLink; because the map is shared with the Builder that
            // built this theme, the Builder sees the new link too.
            this.leftLinkListeners.put(key, listener);
        }
    }

    /**
     * Holds a drawable resource id, matching the Builder default, not a color.
     */
    public void setPrivacyButtonBackground(int privacyButtonBackground) {
        this.privacyButtonBackground = privacyButtonBackground;
    }

    /**
     * The default is a resolved color int, so a value set here is of that kind, not a color
     * resource id.
     */
    public void setTabNormalColor(int tabNormalColor) {
        this.tabNormalColor = tabNormalColor;
    }

    public void setAgreementSeparator(String agreementSeparator) {
        this.agreementSeparator = agreementSeparator;
    }

    public void setLinkColor(int linkColor) {
        this.linkColor = linkColor;
    }

    public void setLoginType(LoginType loginType) {
        this.loginType = loginType;
    }

    public void setListItemBackground(int listItemBackground) {
        this.listItemBackground = listItemBackground;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    /**
     * The Builder leaves this 0 unless withTitleTextColor is called.
     */
    public void setTitleTextColor(int titleTextColor) {
        this.titleTextColor = titleTextColor;
    }

    public void setCaptchaTextColor(ColorStateList captchaTextColor) {
        this.captchaTextColor = captchaTextColor;
    }

    public void setShowLoginHint(boolean showLoginHint) {
        this.showLoginHint = showLoginHint;
    }

    public void setEnableLoginTab(boolean enableLoginTab) {
        this.enableLoginTab = enableLoginTab;
    }

    public void setShowBackButton(boolean showBackButton) {
        this.showBackButton = showBackButton;
    }

    public void setShowProtocol(boolean showProtocol) {
        this.showProtocol = showProtocol;
    }

    public void setEnableSignUp(boolean enableSignUp) {
        this.enableSignUp = enableSignUp;
    }

    /**
     * The theme is mutable, so a change here reaches every holder of this instance, including
     * BizThemeManager.theme when it is assigned there.
     */
    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Takes a color int; the Builder default is Color.BLACK.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setAgreementTitle(String agreementTitle) {
        this.agreementTitle = agreementTitle;
    }

    public int getTabNormalColor() {
        return tabNormalColor;
    }

    public String getAgreementSeparator() {
        return agreementSeparator;
    }

    /**
     * Returns the live map, not a copy, so edits through it change this theme and its Builder's
     * map.
     */
    public Map<String, View.OnClickListener> getRightLinkListeners() {
        return rightLinkListeners;
    }

    public int getLinkColor() {
        return linkColor;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public int getListItemBackground() {
        return listItemBackground;
    }

    public String getSeparator() {
        return separator;
    }

    /**
     * Returns the live map shared with the Builder, like getRightLinkListeners.
     */
    public Map<String, View.OnClickListener> getLeftLinkListeners() {
        return leftLinkListeners;
    }

    public int getTitleTextColor() {
        return titleTextColor;
    }

    public ColorStateList getCaptchaTextColor() {
        return captchaTextColor;
    }

    public int getThemeColor() {
        return themeColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public String getAgreementTitle() {
        return agreementTitle;
    }

    public boolean getShowLoginHint() {
        return showLoginHint;
    }

    public boolean getEnableLoginTab() {
        return enableLoginTab;
    }

    public boolean getShowBackButton() {
        return showBackButton;
    }

    public boolean getShowProtocol() {
        return showProtocol;
    }

    /**
     * Whether the remember-password box on the login page starts checked.
     */
    public boolean isRememberPassword() {
        return rememberPassword;
    }

    public boolean isVoiceLoginEnabled() {
        return voiceLoginEnabled;
    }

    /**
     * Whether the "phone no longer in use" entry is shown on the verification pages.
     */
    public boolean isShowPhoneInactive() {
        return showPhoneInactive;
    }

    public boolean isShowForgotOldPassword() {
        return showForgotOldPassword;
    }

    public boolean isRegisterWarningEnabled() {
        return registerWarningEnabled;
    }

    /**
     * A resolved color value, like themeColor.
     */
    public int getWarningColor() {
        return warningColor;
    }

    /**
     * Null until set; the customer find page then shows its own default tips.
     */
    public String getCustomerFindTips() {
        return customerFindTips;
    }

    public boolean getEnableSignUp() {
        return enableSignUp;
    }

    /**
     * Holds a drawable resource id, like the Builder default.
     */
    public void setBackIcon(int backIcon) {
        this.backIcon = backIcon;
    }

    public void setButtonBackground(int buttonBackground) {
        this.buttonBackground = buttonBackground;
    }


    /**
     * Collects theme values, seeded with defaults in its constructor. Each with-method returns
     * this so calls chain, and build hands the whole Builder to the theme constructor.
     */
    public static class Builder {

        // 主题色
        private int themeColor;
        // 验证码文字颜色
        private ColorStateList captchaTextColor;
        // 是否支持注册
        private boolean enableSignUp;
        // 按钮背景色
        private int buttonBackground;
        // 登录方式
        private LoginType loginType;
        // 返回按钮
        private int backIcon;
        // 标题字体颜色
        private int titleTextColor;
        // 列表选中样式背景
        private int listItemBackground;
        // 未选中tab字体颜色
        private int tabNormalColor;
        // 是否显示返回按钮
        private boolean showBackButton;
        // 上下tab支持
        private boolean enableLoginTab;
        // 是否展示未注册提示
        private boolean showLoginHint;
        // 主视图背景色
        private int backgroundColor;
        // 页面文字颜色
        private int textColor;
        // 是否展示隐私协议
        private boolean showProtocol;
        // 注册界面的隐私按钮
        private int privacyButtonBackground;
        // 底部协议
        private String agreementTitle;
        // 底部协议分隔符
        private String separator;

        private String agreementSeparator;
        // 底部协议链接颜色
        private int linkColor;

        /**
         * Like voiceLoginEnabled, showPhoneInactive and registerWarningEnabled, this keeps the
         * Java default false because the constructor does not assign it.
         */
        private boolean rememberPassword;

        private boolean voiceLoginEnabled;

        private boolean showPhoneInactive;

        private boolean showForgotOldPassword;

        private boolean registerWarningEnabled;

        private int warningColor;

        private String customerFindTips;

        /**
         * Created once per Builder and handed by reference to every theme it builds.
         */
        private Map<String, View.OnClickListener> leftLinkListeners = new LinkedHashMap<>();
        private Map<String, View.OnClickListener> rightLinkListeners = new LinkedHashMap<>();

        /**
         * Colors are resolved here with ContextCompat into ints, so the Context is needed only
         * now; drawables stay as resource ids. Fields not assigned here keep Java defaults:
         * titleTextColor and linkColor 0, agreementTitle and customerFindTips null, and
         * showProtocol false.
         */
        public Builder(Context context) {
            themeColor = ContextCompat.getColor(context, R.color.epassport_theme_color);
            captchaTextColor = ContextCompat.getColorStateList(context, R.color.epassport_sign_up_color_get_captcha);
            enableSignUp = true;
            buttonBackground = R.drawable.epassport_default_btn_bg;
            loginType = LoginType.ACCOUNT_MOBILE;
            backIcon = R.drawable.epassport_back;
            listItemBackground = R.drawable.epassport_list_item_selected;
            tabNormalColor = ContextCompat.getColor(context, R.color.epassport_login_tab_normal);
            showBackButton = true;

            backgroundColor = ContextCompat.getColor(context, R.color.epassport_white);
            // Color.BLACK is a color int, so withTextColor takes a color int as well.
            textColor = Color.BLACK;
            privacyButtonBackground = R.drawable.epassport_signup_privacy_btn;
            enableLoginTab = true;
            showLoginHint = false;

            // Both separators start as the same string and are changed independently by
            // withSeparator and withAgreementSeparator.
            separator = "、";
            agreementSeparator = "、";

            // The only later flag that defaults to true.
            showForgotOldPassword = true;
            warningColor = ContextCompat.getColor(context, R.color.epassport_warning_color);
        }

        /*
         * @param key 链接文案
         * @param listener 点击事件
         * */
        public Builder addRightLink(String key, View.OnClickListener listener) {
            // Silently skips an empty key or a null listener; a repeated key replaces the listener
            // but keeps its first position.
            if (!TextUtils.isEmpty(key) && listener != null) {

                this.rightLinkListeners.put(key, listener);
            }
            return this;
        }

        public Builder addLeftLink(String key, View.OnClickListener listerer) {
            // Same filtering and ordering as addRightLink.
            if (!TextUtils.isEmpty(key) && listerer != null) {
                this.leftLinkListeners.put(key, listerer);
            }
            return this;
        }

        /**
         * Takes a drawable resource id, replacing the default button drawable.
         */
        public Builder withButtonBackground(int buttonBackground) {
            this.buttonBackground = buttonBackground;
            return this;
        }

        public Builder withPrivacyButtonBackground(int privacyButtonBackground) {
            this.privacyButtonBackground = privacyButtonBackground;
            return this;
        }

        public Builder withAgreementTitle(String agreementTitle) {
            this.agreementTitle = agreementTitle;
            return this;
        }

        public Builder withTabNormalColor(int tabNormalColor) {
            this.tabNormalColor = tabNormalColor;
            return this;
        }

        /**
         * Despite the parameter name, this writes agreementSeparator, not separator.
         */
        public Builder withAgreementSeparator(String separator) {
            this.agreementSeparator = separator;
            return this;
        }

        public Builder withLinkColor(int linkColor) {
            this.linkColor = linkColor;
            return this;
        }

        public Builder withLoginType(LoginType loginType) {
            this.loginType = loginType;
            return this;
        }

        /**
         * Takes a drawable resource id.
         */
        public Builder withListItemBackground(int drawableId) {
            this.listItemBackground = drawableId;
            return this;
        }

        /**
         * Writes separator only; agreementSeparator keeps its own value.
         */
        public Builder withSeparator(String separator) {
            this.separator = separator;
            return this;
        }

        public Builder withTitleTextColor(int titleTextColor) {
            this.titleTextColor = titleTextColor;
            return this;
        }

        public Builder withCaptchaTextColor(ColorStateList captchaTextColor) {
            this.captchaTextColor = captchaTextColor;
            return this;
        }

        /**
         * 展示登录未注册提示
         */
        public Builder withShowLoginHint(boolean showLoginHint) {
            this.showLoginHint = showLoginHint;
            return this;
        }

        public Builder withEnableLoginTab(boolean enableTab) {
            this.enableLoginTab = enableTab;
            return this;
        }

        public Builder withShowBackButton(boolean showBackButton) {
            this.showBackButton = showBackButton;
            return this;
        }

        public Builder withShowProtocol(boolean showProtocol) {
            this.showProtocol = showProtocol;
            return this;
        }

        public Builder withEnableSignUp(boolean enableSignup) {
            this.enableSignUp = enableSignup;
            return this;
        }

        /**
         * The default is a color int from ContextCompat.getColor, so pass a color int here rather
         * than a color resource id.
         */
        public Builder withThemeColor(int themeColor) {
            this.themeColor = themeColor;
            return this;
        }

        public Builder withBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder withTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        /**
         * Takes a drawable resource id.
         */
        public Builder withBackIcon(int backIcon) {
            this.backIcon = backIcon;
            return this;
        }

        public EPassportTheme build() {
            // Each call makes a new theme, but every theme built from one Builder shares its two
            // link maps and its ColorStateList.
            return new EPassportTheme(this);
        }

    }
}
