/*
 * Static helpers for the order bundle that read settings and report device info. Printer details
 * come from the weakly held config under the "print" group, and account ids come from the Trantor
 * account service. Boolean switches are read from shared storage through getSharedBoolean, which
 * falls back to a given default. reportBootLog gathers printer, account, version, OS and memory
 * data into one BusinessAppUserInfo, sends a business log event with most of it as extras, then
 * reports the whole object.
 */
package com.sankuai.saas.biz.order.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dianping.titans.utils.StorageUtil;
import com.sankuai.saas.biz.account.trantor.TrantorAccountService;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.StringUtils;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.foundation.log.model.BusinessAppUserInfo;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;

public class Utils {
    private static final String TAG = "BizOrderUtils";

    public static boolean isPrinterPuidEmpty() {
        WeaklyConfigService weaklyConfigService = BundlePlatform.getService(WeaklyConfigService.class);
        // The default is null here, so a missing key and a stored empty string both count as
        // empty.
        String printerPuid = weaklyConfigService.getString("print", "printer_puid", null);
        return TextUtils.isEmpty(printerPuid);
    }

    /**
     * Returns original when nothing is stored. Otherwise Boolean.parseBoolean yields true only for
     * "true" in any letter case, so a stored "yes" reads as false even when original is true.
     */
    public static boolean getSharedBoolean(String key, boolean original) {
        boolean value = original;
        String resultStr = StorageUtil.getSharedValue(SaContext.getContext(), key);
        if (!TextUtils.isEmpty(resultStr)) {
            try {
                value = Boolean.parseBoolean(resultStr);
            } catch (Exception e) {
                SaLogger.debugWithThrowable(TAG, "isEnableAck json error", e);
            }
        }
        return value;
    }

    public static void reportBootLog() {
        WeaklyConfigService weaklyConfigService = BundlePlatform.getService(WeaklyConfigService.class);
        // The defaults are empty strings, so the combined printer id built below reads ":" when
        // neither type nor puid is stored.
        String printerPuid = weaklyConfigService.getString("print", "printer_puid", "");
        String printerBrand = weaklyConfigService.getString("print", "printer_brand", "");
        String printerType = weaklyConfigService.getString("print", "printer_type", "");
        AccountService trantorAccountService = BundlePlatform.getService(TrantorAccountService.class);
        // nullToEmpty keeps null account ids out of the log extras and the reported app info.
        String storeId = StringUtils.nullToEmpty(trantorAccountService.getStoreId());
        String tenantId = StringUtils.nullToEmpty(trantorAccountService.getTenantId());
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) SaContext.getContext().getSystemService(
                Context.ACTIVITY_SERVICE
        );
        // getMemoryInfo fills memoryInfo in place; totalMem is the device's total memory in bytes.
        activityManager.getMemoryInfo(memoryInfo);
        long memSize = memoryInfo.totalMem;
        BusinessAppUserInfo businessAppUserInfo = new BusinessAppUserInfo();
        businessAppUserInfo.clientType = "android";
        businessAppUserInfo.clientGuid = SaContext.getUuidAndReportIfEmpty();
        // Type and puid are joined with a colon, so type "bt" and puid "A1" give "bt:A1".
        businessAppUserInfo.printerPuid = printerType + ":" + printerPuid;
        businessAppUserInfo.printerBrand = printerBrand;
        businessAppUserInfo.storeId = storeId;
        businessAppUserInfo.tenantId = tenantId;
        businessAppUserInfo.clientVersion = SaContext.getEffectiveVersionName();
        businessAppUserInfo.osVersion = Build.VERSION.RELEASE;
        businessAppUserInfo.totalMemory = String.valueOf(memSize);
        CodeLogService codeLogService = BundlePlatform.getService(CodeLogService.class);
        // The event's extras leave out clientType and totalMemory; those reach the server only
        // through reportBusinessAppInfo below.
        codeLogService.obtainBusinessLog()
                .setScene("robust")
                .setModule("load")
                .setEvent("init")
                .setValue("1")
                .setTraceId(SaContext.getUuidAndReportIfEmpty())
                .addExtra("store_id", businessAppUserInfo.storeId)
                .addExtra("tenant_id", businessAppUserInfo.tenantId)
                .addExtra("client_version", businessAppUserInfo.clientVersion)
                .addExtra("client_guid", businessAppUserInfo.clientGuid)
                .addExtra("printer_uid", businessAppUserInfo.printerPuid)
                .addExtra("printer_brand", businessAppUserInfo.printerBrand)
                .addExtra("os_version", businessAppUserInfo.osVersion)
                .report();
        // Looks up the same service again, then reports the full object, including client type and
        // memory, after the log event.
        CodeLogService service = BundlePlatform.getService(CodeLogService.class);
        service.reportBusinessAppInfo(businessAppUserInfo);
    }

    /**
     * Off unless shared storage holds "true" for this key, and the print ack switch below follows
     * the same rule.
     */
    public static boolean isOrderAudioPushAckEnabled() {
        return getSharedBoolean("enable_order_audio_push_ack_key", false);
    }

    public static boolean isOrderPrintPushAckEnabled() {
        return getSharedBoolean("enable_order_print_push_ack_key", false);
    }
}
