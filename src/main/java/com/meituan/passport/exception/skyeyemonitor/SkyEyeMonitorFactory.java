/*
 * Hands out passport monitors by key: a single factory instance maps each key from
 * SkyEyeMonitorConstants to a freshly constructed IPassportMonitor implementation. Callers first
 * obtain the instance through getInstance, then call getMonitor with a key. The interface exposes
 * only getName and getBizName, while the report methods live on the concrete classes, so a caller
 * has to hold the concrete type to report anything. Returned monitors share no state; each is a
 * new object.
 */
package com.meituan.passport.exception.skyeyemonitor;

import com.meituan.passport.exception.skyeyemonitor.module.AccountLoginMonitor;
import com.meituan.passport.exception.skyeyemonitor.module.ChangeLoginGetTicketMonitor;
import com.meituan.passport.exception.skyeyemonitor.module.ChangeLoginMonitor;
import com.meituan.passport.exception.skyeyemonitor.module.ChangeLoginRequestTicketMonitor;
import com.meituan.passport.exception.skyeyemonitor.module.ChinaMobileLoginGetMobileMonitor;
import com.meituan.passport.exception.skyeyemonitor.module.ChinaMobileLoginMonitor;
import com.meituan.passport.exception.skyeyemonitor.module.ChinaMobileMeituanLoginMonitor;
import com.meituan.passport.exception.skyeyemonitor.module.ChinaTeleLoginGetMobileMonitor;
import com.meituan.passport.exception.skyeyemonitor.module.ChinaTeleMeituanLoginMonitor;
import com.meituan.passport.exception.skyeyemonitor.module.ChinaTelecomLoginMonitor;
import com.meituan.passport.exception.skyeyemonitor.module.ChinaUnicomLoginGetMobileMonitor;
import com.meituan.passport.exception.skyeyemonitor.module.ChinaUnicomLoginMonitor;
import com.meituan.passport.exception.skyeyemonitor.module.ChinaUnicomMeituanLoginMonitor;
import com.meituan.passport.exception.skyeyemonitor.module.DynamicLoginMonitor;
import com.meituan.passport.exception.skyeyemonitor.module.IPassportMonitor;
import com.meituan.passport.exception.skyeyemonitor.module.IdentifyVerificationMonitor;
import com.meituan.passport.exception.skyeyemonitor.module.LoginErrorMonitor;
import com.meituan.passport.exception.skyeyemonitor.module.LogoutMonitor;
import com.meituan.passport.exception.skyeyemonitor.module.MopOperatorMonitor;
import com.meituan.passport.exception.skyeyemonitor.module.NewShareLoginMonitor;
import com.meituan.passport.exception.skyeyemonitor.module.NormalOperatorMonitor;
import com.meituan.passport.exception.skyeyemonitor.module.OauthLoginBindedMonitor;
import com.meituan.passport.exception.skyeyemonitor.module.OauthLoginUnbindedMonitor;
import com.meituan.passport.exception.skyeyemonitor.module.OperatorLoginDialogMonitor;
import com.meituan.passport.exception.skyeyemonitor.module.OperatorLoginSwitchMonitor;
import com.meituan.passport.exception.skyeyemonitor.module.OuterOperatorMonitor;
import com.meituan.passport.exception.skyeyemonitor.module.OuterRequestMonitor;
import com.meituan.passport.exception.skyeyemonitor.module.RefreshTokenMonitor;
import com.meituan.passport.exception.skyeyemonitor.module.RetrievePasswordMonitor;
import com.meituan.passport.exception.skyeyemonitor.module.SecondVerificationMonitor;

public class SkyEyeMonitorFactory {

    /**
     * Created lazily on the first getInstance call and then kept; the factory holds no other
     * state.
     */
    private static SkyEyeMonitorFactory instance;

    /**
     * Returns the one instance, building it only when the field is still null.
     */
    public static SkyEyeMonitorFactory getInstance() {
        if (instance == null) {
            instance = new SkyEyeMonitorFactory();
        }
        return instance;
    }

    /**
     * Private so that getInstance is the only way to obtain a factory.
     */
    private SkyEyeMonitorFactory() {

    }

    /**
     * Builds a new monitor object on every call, so two calls with the same key return distinct
     * instances; since the monitors have no fields, this costs only an allocation. A String switch
     * compares with equals, so the key must match a constant's value exactly, including case:
     * "Account_Login" misses the ACCOUNT_LOGIN case. A null name makes the switch throw
     * NullPointerException before any case is tested.
     */
    public IPassportMonitor getMonitor(String name) {
        switch (name) {
            // Every constant except BIZ_PASSPORT has a case here; a new key needs both a constant
            // and a case, or lookups for it fall back to DynamicLoginMonitor.
            case SkyEyeMonitorConstants.CHANGE_LOGIN:
                return new ChangeLoginMonitor();
            case SkyEyeMonitorConstants.CHANGE_LOGIN_GET_TICKET:
                return new ChangeLoginGetTicketMonitor();
            case SkyEyeMonitorConstants.CHANGE_LOGIN_REQUEST_TICKET:
                return new ChangeLoginRequestTicketMonitor();
            case SkyEyeMonitorConstants.PASSPORT_OPERATOR_LOGIN_DIALOG:
                return new OperatorLoginDialogMonitor();
            case SkyEyeMonitorConstants.ACCOUNT_LOGIN:
                return new AccountLoginMonitor();
            case SkyEyeMonitorConstants.OAUTH_LOGIN_BINDED:
                return new OauthLoginBindedMonitor();
            case SkyEyeMonitorConstants.OAUTH_LOGIN_UNBINDED:
                return new OauthLoginUnbindedMonitor();
            case SkyEyeMonitorConstants.NEW_SHARE_LOGIN:
                return new NewShareLoginMonitor();
            case SkyEyeMonitorConstants.CHINAMOBILE_LOGIN:
                return new ChinaMobileLoginMonitor();
            case SkyEyeMonitorConstants.CHINAMOBILE_MEITUAN_LOGIN:
                return new ChinaMobileMeituanLoginMonitor();
            case SkyEyeMonitorConstants.CHINATELECOM_LOGIN:
                return new ChinaTelecomLoginMonitor();
            case SkyEyeMonitorConstants.CHINATELECOM_MEITUAN_LOGIN:
                return new ChinaTeleMeituanLoginMonitor();
            case SkyEyeMonitorConstants.CHINAUNICOM_LOGIN:
                return new ChinaUnicomLoginMonitor();
            case SkyEyeMonitorConstants.CHINAUNICOM_MEITUAN_LOGIN:
                return new ChinaUnicomMeituanLoginMonitor();
            case SkyEyeMonitorConstants.CHINAMOBILE_LOGIN_GET_MOBILE:
                return new ChinaMobileLoginGetMobileMonitor();
            case SkyEyeMonitorConstants.CHINATELECOM_LOGIN_GET_MOBILE:
                return new ChinaTeleLoginGetMobileMonitor();
            case SkyEyeMonitorConstants.CHINAUNICOM_LOGIN_GET_MOBILE:
                return new ChinaUnicomLoginGetMobileMonitor();
            case SkyEyeMonitorConstants.IDENTIFY_VERIFICATION:
                return new IdentifyVerificationMonitor();
            case SkyEyeMonitorConstants.SECOND_VERIFICATION:
                return new SecondVerificationMonitor();
            case SkyEyeMonitorConstants.LOGIN_ERROR:
                return new LoginErrorMonitor();
            case SkyEyeMonitorConstants.OUTER_OPERATOR_SHOW:
                return new OuterOperatorMonitor();
            case SkyEyeMonitorConstants.NORMAL_OPERATOR_SHOW:
                return new NormalOperatorMonitor();
            case SkyEyeMonitorConstants.DYNAMIC_LOGIN:
                return new DynamicLoginMonitor();
            case SkyEyeMonitorConstants.RETRIEVE_PASSWORD:
                return new RetrievePasswordMonitor();
            // Some keys map to classes whose names differ from the key, such as PASSPORT_LOGOUT to
            // LogoutMonitor and OUTER_MOP_OPERATOR to MopOperatorMonitor.
            case SkyEyeMonitorConstants.PASSPORT_LOGOUT:
                return new LogoutMonitor();
            case SkyEyeMonitorConstants.PASSPORT_OPERATOR_LOGIN_SWITCH:
                return new OperatorLoginSwitchMonitor();
            case SkyEyeMonitorConstants.OUTER_REQUEST:
                return new OuterRequestMonitor();
            case SkyEyeMonitorConstants.OUTER_MOP_OPERATOR:
                return new MopOperatorMonitor();
            case SkyEyeMonitorConstants.REFRESH_TOKEN:
                return new RefreshTokenMonitor();
        }
        // Any key without a case, including BIZ_PASSPORT or a misspelling, falls through to a
        // DynamicLoginMonitor instead of failing, so the caller receives that class whatever
        // concrete type it expected.
        return new DynamicLoginMonitor();
    }
}
