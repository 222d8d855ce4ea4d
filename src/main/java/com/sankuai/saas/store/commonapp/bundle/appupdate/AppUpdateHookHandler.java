/*
 * Hooks into the app update flow: every offered update is accepted, the update check request gets
 * account, tenant and store identifiers as extra string parameters, and all three dialog factories
 * return null. generateCheckUpdateExtra reads the current user and ids from TrantorAccountService
 * each time it is called, so the extras follow the signed-in account.
 */
package com.sankuai.saas.store.commonapp.bundle.appupdate;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.sankuai.saas.biz.account.trantor.TrantorAccountService;
import com.sankuai.saas.foundation.account.User;
import com.sankuai.saas.foundation.appupdate.compat.IAppUpdateHookHandler;
import com.sankuai.saas.foundation.appupdate.model.UpdateInfo;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.HashMap;
import java.util.Map;

final public class AppUpdateHookHandler implements IAppUpdateHookHandler {
    @Override
    public boolean acceptAppUpdate(@NonNull UpdateInfo info) {
        // No filtering on UpdateInfo; every update reported by the check is accepted.
        return true;
    }

    @Override
    public Map<String, String> generateCheckUpdateExtra() {
        TrantorAccountService trantorAccountService = BundlePlatform.getService(TrantorAccountService.class);
        Map<String, String> extra = new HashMap<>();

        User user = trantorAccountService.getCurrentUser();
        // accountTenantId is added only when both a current user and its accountInfo exist; string
        // concatenation turns the tenant id into text, whatever its type.
        if ((user != null) && (user.accountInfo != null)) {
            extra.put("accountTenantId", user.accountInfo.tenantId + "");
        }

        String tenantId = trantorAccountService.getTenantId();
        // The tenantId and storeId keys are left out when the service returns null or an empty
        // string, so the returned map may be empty.
        if (!TextUtils.isEmpty(tenantId)) {
            extra.put("tenantId", tenantId);
        }

        String storeId = trantorAccountService.getStoreId();
        if (!TextUtils.isEmpty(storeId)) {
            extra.put("storeId", storeId);
        }

        return extra;
    }

    @Nullable
    @Override
    public Dialog createDownloadPromptDialog(@NonNull UpdateInfo info, @NonNull DialogInterface.OnClickListener normalClickListener, @NonNull DialogInterface.OnClickListener forceClickListener, @NonNull DialogInterface.OnCancelListener cancelListener) {
        return null;
    }

    @Nullable
    @Override
    public Dialog createHasApkPromptDialog(@NonNull UpdateInfo info, @NonNull DialogInterface.OnClickListener normalClickListener, @NonNull DialogInterface.OnClickListener forceClickListener, @NonNull DialogInterface.OnCancelListener cancelListener) {
        return null;
    }

    @Nullable
    @Override
    public <T extends Dialog & IProgressFeature> T createDownloadingDialog(@NonNull UpdateInfo info, @NonNull DialogInterface.OnClickListener cancelListener, @NonNull DialogInterface.OnCancelListener backListener) {
        return null;
    }


}
