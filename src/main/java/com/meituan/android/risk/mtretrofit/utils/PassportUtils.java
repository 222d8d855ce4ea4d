/*
 * Reads the signed-in user, device id and uuid of the host app through reflection. getPassportUser
 * picks the account source by package name, the DefaultAccountService one or the UserCenter one,
 * while getEpPassportUser and getDpid read their own sources. Each getter logs failures and
 * reports a failure event with the caller's reportCode, then returns whatever it gathered, which
 * may be null, empty or partly filled.
 */
package com.meituan.android.risk.mtretrofit.utils;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.risk.mtretrofit.bean.User;
import com.meituan.android.risk.mtretrofit.monitor.log.LogTracker;
import com.meituan.android.risk.mtretrofit.monitor.report.RiskCommonReport;
import com.meituan.android.risk.mtretrofit.strategy.GetUUIDManager;

public class PassportUtils {
    /**
     * Calls DefaultAccountService.getInstance(context), then its token and userIdentifier methods.
     * A User is created as soon as the service exists, so it can come back with null fields when
     * those calls yield nothing.
     */
    private static User getDpPassportUser(Context context, int reportCode) {
        if (context == null) {
            return null;
        }
        User user = null;
        try {
            Object object = ReflectUtil.invokeStaticMethodWithParams(ReflectUtil.defaultAccountServiceClass, ReflectUtil.getInstanceMethod,
                    new Class[]{
                            Context.class
                    },
                    new Object[]{
                            context
                    });
            if (object != null) {
                user = new User();
                String userToken = (String) ReflectUtil.invokeMethod(ReflectUtil.tokenMember, object, new Class[]{},new Object[]{});
                String userId =  (String) ReflectUtil.invokeMethod(ReflectUtil.userIdentifierMember, object, new Class[]{},new Object[]{});
                user.token = userToken;
                user.userId = userId;
            }
        } catch (Exception e) {
            RiskCommonReport.reportEvent(RiskCommonReport.dpAccountFailEvent, reportCode, 0, 100);
            LogTracker.logError("getDPPassportUser", e.getMessage(), true);
        }
        return user;
    }

    public static String getDpid(Context context, int reportCode) {
        String dpid = "";
        // Outside the app whose package matches appPackageName the dpid is always empty.
        if(!ReflectUtil.isDianpingApp(context)){
            return dpid;
        }
        try {
            Object providerObject = ReflectUtil.invokeStaticMethod(ReflectUtil.mapiServiceConfigClass, ReflectUtil.getProviderMethod);

            if (providerObject != null) {
                dpid = (String) ReflectUtil.invokeMethod(ReflectUtil.dpidField, providerObject, new Class[]{}, new Object[]{});
            }
            // Falls back to DpIdManager.getInstance().getDpid() when the MApiServiceConfig
            // provider is missing or gives an empty value.
            if(TextUtils.isEmpty(dpid)){
                Object object = ReflectUtil.invokeStaticMethod(ReflectUtil.dpIdManagerClass, ReflectUtil.instanceMethodName);
                if (object != null) {
                    dpid = (String) ReflectUtil.invokeMethod(ReflectUtil.getDpidMethod, object, new Class[]{}, new Object[]{});
                }
            }
        } catch (Exception e) {
            RiskCommonReport.reportEvent(RiskCommonReport.dpidFailEvent, reportCode, 0, 100);
            LogTracker.logError("reflect invokeDpidMethod", "exception = " + e.getMessage(), true);
        }
        return dpid;
    }

    /**
     * Unlike the other account getters this one returns a User once a context is found, because
     * the object is created before any reflective call; token and userId stay null when
     * EPassportSdkManager or its account gives nothing. The context is only checked, never passed
     * on.
     */
    public static User getEpPassportUser(Context context, int reportCode) {
        if (context == null) {
            context = ReflectUtil.getSystemContext();
            if (context == null) {
                return null;
            }
        }

        User user = null;
        try {
            user = new User();
            Object token = ReflectUtil.invokeStaticMethod(ReflectUtil.epassportSdkManagerClass,
                    ReflectUtil.getTokenMethod);
            user.token = (String) token;

            Object account = ReflectUtil.invokeStaticMethod(ReflectUtil.epassportSdkManagerClass,
                    ReflectUtil.getAccountMethod);
            if (account != null) {
                Object userId = ReflectUtil.invokeMethod(ReflectUtil.getBizAcctIdMethod,
                        account, new Class[]{},
                        new Object[]{});
                if (userId != null) {
                    user.userId = String.valueOf(userId);
                }
            }
        } catch (Exception e) {
            // This failure is reported for about one call in a hundred, and the report carries 1
            // instead of 100 as its last value.
            if (RiskCommonReport.shouldSample(100)) {
                RiskCommonReport.reportEvent(RiskCommonReport.epAccountFailEvent, reportCode, 0, 1);
            }
            LogTracker.logError("getDPPassportUser", e.getMessage(), true);
        }

        return user;
    }

    /**
     * Calls UserCenter.getInstance(context).getUser() and reads the token and id fields of the
     * returned object directly.
     */
    private static User getMtPassportUser(Context context, int reportCode) {
        if (context == null) {
            return null;
        }
        User user = null;
        try {
            Object object = ReflectUtil.invokeStaticMethodWithParams(ReflectUtil.userCenterClass, ReflectUtil.getInstanceMethod,
                    new Class[]{
                            Context.class
                    },
                    new Object[]{
                            context
                    });
            if (object != null) {
                Object userObject = ReflectUtil.invokeMethod(ReflectUtil.getUserMethod, object, new Class[]{}, new Object[]{});
                if(userObject != null){
                    user = new User();
                    String userToken = (String) ReflectUtil.getFieldValue(ReflectUtil.tokenProperty, userObject);
                    // When getFieldValue returns null, String.valueOf yields the text null rather
                    // than a null reference.
                    String userId = String.valueOf(ReflectUtil.getFieldValue(ReflectUtil.idMember, userObject));
                    user.token = userToken;
                    user.userId = userId;
                }
            }
        } catch (Exception e) {
            RiskCommonReport.reportEvent(RiskCommonReport.mtAccountFailEvent, reportCode, 0, 100);
            LogTracker.logError("getMTPassportUser", e.getMessage(), true);
        }
        return user;
    }


    /**
     * Chooses the account source by package name: the DefaultAccountService path when it equals
     * appPackageName, the UserCenter path otherwise.
     */
    public static User getPassportUser(Context context, int reportCode) {
        if (context == null) {
            context = ReflectUtil.getSystemContext();
            if (context == null) {
                return null;
            }
        }
        if (ReflectUtil.isDianpingApp(context)){
            return getDpPassportUser(context,reportCode);
        }
        return getMtPassportUser(context,reportCode);
    }

    public static String getUuid(Context context, int reportCode) {
        String uuid = "";
        if (context == null) {
            context = ReflectUtil.getSystemContext();
            if (context == null) {
                return "";
            }
        }
        // needSave is true, so each call writes a start and an end entry to Logan.
        LogTracker.logError("getUuid", "start", true);
        try {
            // The synchronous reflective lookup comes first; the cached value in GetUUIDManager is
            // the fallback when it is null or empty.
            uuid = GetUUIDManager.getInstance().getSyncUuid(context, reportCode);

            if (TextUtils.isEmpty(uuid)) {
                uuid = GetUUIDManager.getInstance().getUuid(context);
            }
        } catch (Exception e) {
            RiskCommonReport.reportEvent(RiskCommonReport.uuidFailEvent, reportCode, 0, 100);
            LogTracker.logError("getUuid", "error " + e.getMessage(), true);
        } catch (Error e) {
            RiskCommonReport.reportEvent(RiskCommonReport.uuidFailEvent, reportCode, 0, 100);
            LogTracker.logError("getUuid", "error " + e.getMessage(), true);
        }

        LogTracker.logError("getUuid", "end", true);
        return uuid;
    }
}
