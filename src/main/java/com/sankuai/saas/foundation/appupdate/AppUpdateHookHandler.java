/*
 * Supplies the account-based extra parameters for each update check and accepts every update. It
 * returns no custom dialogs, so the update flow keeps its default prompts and dialogs.
 * AppUpdateServiceImpl reads generateCheckUpdateExtra when it builds a version request and calls
 * acceptAppUpdate after the result is converted.
 */
package com.sankuai.saas.foundation.appupdate;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.foundation.account.User;
import com.sankuai.saas.foundation.appupdate.compat.IAppUpdateHookHandler;
import com.sankuai.saas.foundation.appupdate.model.UpdateInfo;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.HashMap;
import java.util.Map;

public final class AppUpdateHookHandler implements IAppUpdateHookHandler {
    @Override
    public Map<String, String> generateCheckUpdateExtra() {
        AccountService accountService = BundlePlatform.getService(AccountService.class);
        // Keys go in only when they have a value, so an absent account field is left out of the
        // request instead of being sent empty.
        HashMap map = new HashMap();
        User currentUser = accountService.getCurrentUser();
        if (currentUser != null && currentUser.accountInfo != null) {
            // Concatenating with an empty string turns the tenant id into text, so a value of 123
            // is sent as "123".
            map.put("accountTenantId", currentUser.accountInfo.tenantId + "");
        }
        // tenantId and accountTenantId come from two different calls on AccountService, and both
        // can be sent together.
        String tenantId = accountService.getTenantId();
        if (!TextUtils.isEmpty(tenantId)) {
            map.put("tenantId", tenantId);
        }
        String storeId = accountService.getStoreId();
        if (!TextUtils.isEmpty(storeId)) {
            map.put("storeId", storeId);
        }
        return map;
    }

    @Override
    public boolean acceptAppUpdate(@NonNull UpdateInfo updateInfo) {
        // Returning true means the accept filter in onUpdateInfoBack never drops an update that
        // already passed the version and signature checks.
        return true;
    }

    @Nullable
    @Override
    public Dialog createDownloadPromptDialog(@NonNull UpdateInfo updateInfo, @NonNull DialogInterface.OnClickListener ok, @NonNull DialogInterface.OnClickListener cancel, @NonNull DialogInterface.OnCancelListener onDismiss) {
        // Per the interface contract, null means no custom dialog is wanted for this step.
        return null;
    }

    @Nullable
    @Override
    public <T extends Dialog & IProgressFeature> T createDownloadingDialog(@NonNull UpdateInfo updateInfo, @NonNull DialogInterface.OnClickListener background, @NonNull DialogInterface.OnCancelListener onDismiss) {
        // With no downloading dialog, no custom progress view receives setProgress calls.
        return null;
    }

    @Nullable
    @Override
    public Dialog createHasApkPromptDialog(@NonNull UpdateInfo updateInfo, @NonNull DialogInterface.OnClickListener install, @NonNull DialogInterface.OnClickListener reDownload, @NonNull DialogInterface.OnCancelListener onDismiss) {
        return null;
    }
}
