package com.meituan.epassport.base.login.model;

import androidx.annotation.Keep;

import java.util.HashMap;
import java.util.Map;

/**
 * Account-and-password login: the login name, the password, whether the password is masked, and
 * the mobile country code when the login name is a phone number.
 */
@Keep
public class AccountInfoNew extends BaseInfoNew {
    private final String login;
    private final String password;
    private final boolean maskPwd;
    private final int interCode;
    private final boolean rememberPassword;

    public AccountInfoNew(String login, String password, boolean maskPwd) {
        this(login, password, maskPwd, Integer.parseInt(MobileInfoNew.DEFAULT_INTER_CODE));
    }

    public AccountInfoNew(String login, String password, boolean maskPwd, int interCode) {
        super(false, "", "");
        this.login = login;
        this.password = password;
        this.maskPwd = maskPwd;
        this.interCode = interCode;
        this.rememberPassword = false;
    }

    /**
     * The login fields as posted: login, password, interCode and maskPwd.
     */
    public Map<String, String> createPostMap() {
        Map<String, String> params = new HashMap<>();
        params.put("login", getLogin());
        params.put("password", getPassword());
        params.put("interCode", String.valueOf(getInterCode()));
        params.put("maskPwd", String.valueOf(isMaskPwd()));
        return params;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public boolean isMaskPwd() {
        return maskPwd;
    }

    public int getInterCode() {
        return interCode;
    }

    public boolean isRememberPassword() {
        return rememberPassword;
    }
}
