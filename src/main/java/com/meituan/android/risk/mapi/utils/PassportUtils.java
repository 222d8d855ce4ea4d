/*
 * Gathers the current user's account token and id, the device uuid and the dpid by calling into
 * other SDKs through ReflectUtil. The host app is told apart by package name: the DP package takes
 * the account-service path and the dpid lookup, any other app the UserCenter path. Failures are
 * reported through RiskCommonReport and logged to Logan, and callers get null, an empty string or
 * a partly filled User rather than an exception.
 */
package com.meituan.android.risk.mapi.utils;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.risk.mapi.bean.User;
import com.meituan.android.risk.mapi.monitor.log.LogTracker;
import com.meituan.android.risk.mapi.monitor.report.RiskCommonReport;
import com.meituan.android.risk.mapi.strategy.GetUUIDManager;

public class PassportUtils {
    /**
     * 获取 MT PassportUser
     */
    private static User getMtPassportUser(Context context, int size) {
        if (context == null) {
            return null;
        }
        User user = null;
        try {
            // UserCenter.getInstance(context), then getUser() on it; token and id are read as
            // fields declared on the user object's own class.
            Object userCenter = ReflectUtil.invokeStaticMethodWithParam(ReflectUtil.USER_CENTER_CLASS, ReflectUtil.GET_USER_CENTER_INSTANCE_METHOD, new Class[]{Context.class}, new Object[]{context});
            if (userCenter != null) {
                Object userInfo = ReflectUtil.invokeObjectMethod(ReflectUtil.GET_USER_METHOD, userCenter, new Class[]{}, new Object[]{});
                if (userInfo != null) {
                    user = new User();
                    Object token = ReflectUtil.getObjectField(ReflectUtil.TOKEN_FIELD, userInfo);
                    Object id = ReflectUtil.getObjectField(ReflectUtil.ID_FIELD, userInfo);
                    user.token = (String) token;
                    // String.valueOf turns a missing id into the text "null" rather than null.
                    user.userId = String.valueOf(id);
                }
            }
        } catch (Exception e) {
            // The caller's size goes in the success slot, with 100 as the last argument.
            RiskCommonReport.report(RiskCommonReport.MT_ACCOUNT_FAIL, size, 0, 100);
            LogTracker.logError("getMTPassportUser", e.getMessage(),true);
        }
        return user;
    }

    /**
     * 获取 DP PassportUser
     */
    private static User getDpPassportUser(Context context, int size) {
        if (context == null) {
            return null;
        }
        User user = null;
        try {
            Object accountService = ReflectUtil.invokeStaticMethodWithParam(ReflectUtil.DEFAULT_ACCOUNT_SERVICE_CLASS, ReflectUtil.GET_INSTANCE_METHOD, new Class[]{Context.class}, new Object[]{context});
            if (accountService != null) {
                // The User exists as soon as the service is found, so a failed token or id call
                // leaves null fields instead of a null result.
                user = new User();
                // token and userIdentifier are invoked here as no-argument methods, not read as
                // fields.
                Object tokenObj = ReflectUtil.invokeObjectMethod(ReflectUtil.TOKEN_FIELD, accountService, new Class[]{},new Object[]{});
                Object userId = ReflectUtil.invokeObjectMethod(ReflectUtil.USER_IDENTIFIER_FIELD, accountService, new Class[]{},new Object[]{});
                user.token = (String)tokenObj;
                user.userId = (String) userId;
            }
        } catch (Exception e) {
            RiskCommonReport.report(RiskCommonReport.DP_ACCOUNT_FAIL, size, 0, 100);
            LogTracker.logError("getDPPassportUser", e.getMessage(),true);
        }
        return user;
    }

    /**
     * 获取供应链passport
     */
    public static User getEpPassportUser(Context context, int size) {
        if (context == null) {
            context = ReflectUtil.getSystemContext();
            if (context == null) {
                return null;
            }
        }
        User user = null;
        try {
            // Created before any lookup, so a non-null User is returned whenever a context is
            // available, even if both lookups fail.
            user = new User();
            Object tokenString = ReflectUtil.invokeStaticMethod(ReflectUtil.EPASSPORT_SDK_MANAGER_CLASS, ReflectUtil.GET_TOKEN_METHOD);
            user.token = (String) tokenString;
            Object account = ReflectUtil.invokeStaticMethod(ReflectUtil.EPASSPORT_SDK_MANAGER_CLASS, ReflectUtil.GET_ACCOUNT_METHOD);
            if (account != null) {
                Object acctId = ReflectUtil.invokeObjectMethod(ReflectUtil.GET_BIZ_ACCT_ID_METHOD, account, new Class[]{}, new Object[]{});
                if (acctId != null) {
                    user.userId = String.valueOf(acctId);
                }
            }
        } catch (Exception e) {
            // Only about one failure in a hundred is reported, and it passes 1 rather than 100 as
            // the last argument.
            if(RiskCommonReport.isSampled(100)) {
                RiskCommonReport.report(RiskCommonReport.EP_ACCOUNT_FAIL, size, 0, 1);
            }
            LogTracker.logError("getDPPassportUser", e.getMessage(),true);
        }
        return user;
    }

    /**
     * 获取passport User
     */
    public static User getPassportUser(Context context, int size) {
        if (context == null) {
            context = ReflectUtil.getSystemContext();
            if (context == null) {
                return null;
            }
        }

        // isDpApp compares the package name, so the same path is taken on every call within one
        // app.
        if (ReflectUtil.isDpApp(context)) {
            return getDpPassportUser(context, size);
        } else {
            return getMtPassportUser(context, size);
        }
    }


    /**
     * 获取设备uuid
     */
    public static String getUuid(Context context, int size) {
        if (context == null) {
            context = ReflectUtil.getSystemContext();
            if (context == null) {
                return "";
            }
        }
        // Start and end markers are written to Logan on every call, including when the lookup
        // fails.
        LogTracker.logError("getUuid", "start", true);
        String uuid = "";
        try {
            String syncUuid = GetUUIDManager.getInstance().fetchSyncUuid(context,size);
            // The synchronous lookup wins; the manager's cached value is used only when it returns
            // null or empty.
            uuid = TextUtils.isEmpty(syncUuid) ? GetUUIDManager.getInstance().getUuid(context) : syncUuid;
        } catch (Exception e) {
            RiskCommonReport.report(RiskCommonReport.UUID_FAIL, size, 0, 100);
            LogTracker.logError("getUuid", "error " + e.getMessage(), true);
        } catch (Error e) {
            RiskCommonReport.report(RiskCommonReport.UUID_FAIL, size, 0, 100);
            LogTracker.logError("getUuid", "error " + e.getMessage(), true);
        }
        LogTracker.logError("getUuid", "end", true);
        return uuid;
    }

    /**
     * 获取 dpid
     */
    public static String getDpid(Context context, int size) {
        String dpid = "";
        // isDpApp falls back to the system context when context is null.
        if (!ReflectUtil.isDpApp(context)) {
            return dpid;
        }
        try {
            Object config = ReflectUtil.invokeStaticMethod(ReflectUtil.MAPI_SERVICE_CONFIG_CLASS, ReflectUtil.GET_PROVIDER_METHOD);
            if (config != null) {
                // dpid is invoked as a no-argument method on the provider; when it yields nothing,
                // DpIdManager.getDpid is tried next.
                dpid = (String) ReflectUtil.invokeObjectMethod(ReflectUtil.DPID_FIELD, config, new Class[]{}, new Object[]{});
            }
            if (TextUtils.isEmpty(dpid)) {
                Object dpIdManager = ReflectUtil.invokeStaticMethod(ReflectUtil.DP_ID_MANAGER_CLASS, ReflectUtil.GET_INSTANCE_METHOD);
                if (dpIdManager != null) {
                    // If both sources give null the method returns null, not the empty string it
                    // starts with.
                    dpid = (String) ReflectUtil.invokeObjectMethod(ReflectUtil.GET_DPID_METHOD, dpIdManager, new Class[]{}, new Object[]{});
                }
            }
        } catch (Exception ex) {
            RiskCommonReport.report(RiskCommonReport.DPID_FAIL, size, 0, 100);
            LogTracker.logError("reflect invokeDpidMethod", "exception = " + ex.getMessage(), true);
        }
        return dpid;
    }
}
