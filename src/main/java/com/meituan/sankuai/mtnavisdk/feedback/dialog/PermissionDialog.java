package com.meituan.sankuai.mtnavisdk.feedback.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.meituan.sankuai.mtnavisdk.ILifeCycleProxy;
import com.meituan.sankuai.mtnavisdk.base.BaseDialog;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.api.R;

/**
 * Shown when a permission the feedback pictures need was refused for good: it names the
 * permission and opens the app's system settings page, where it can still be granted.
 */
public class PermissionDialog extends BaseDialog {

    private String permissionName;

    public PermissionDialog(@NonNull Context context, int themeResId, ILifeCycleProxy lifeCycleProxy) {
        super(context, themeResId, lifeCycleProxy);
    }

    public void setPermissionName(String permissionName) {
        this.permissionName = permissionName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceProxy.LayoutId.mtnv_dialog_request_permission);
        TextView content = findViewById(ResourceProxy.ViewId.mtnv_tv_permission_content);
        content.setText(getContext().getString(R.string.mtnv_permission_content,
                permissionName == null ? "" : permissionName));
        dismissOnClick(ResourceProxy.ViewId.mtnv_btn_permission_close, null);
        dismissOnClick(ResourceProxy.ViewId.mtnv_btn_permission, () -> {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", getContext().getPackageName(), null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
                // No settings page on this device: the dialog just closes.
            }
        });
    }
}
