package com.sankuai.saas.foundation.appevent.permission;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.meituan.android.privacy.interfaces.IPermissionMainCallback;
import com.meituan.android.privacy.interfaces.Privacy;
import com.sankuai.saas.foundation.R;
import com.sankuai.saas.foundation.appevent.model.SkipActivityStack;

/**
 * 隐私权限申请页（qianniuhua://handlepermission）：依次取出 PrivacyPermissionCheckHelper 队列中的申请，
 * 在页面上显示申请说明，通过隐私SDK的权限守卫向系统申请，记录结果并回调，队列处理完后关闭。
 * Transparent and kept out of the activity stack, so the page that asked stays the stack top.
 */
@SkipActivityStack
public class PrivacyPermissionActivity extends Activity {

    private TextView titleView;

    private TextView tipView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saas_foundation_appevent_activity_permission);
        titleView = findViewById(R.id.permission_title);
        tipView = findViewById(R.id.permission_tip);
        requestNext();
    }

    /**
     * Asks for the next request of the queue over this page; the page finishes once none is left.
     */
    private void requestNext() {
        final PrivacyPermissionRequestInfo info = PrivacyPermissionCheckHelper.instance().getNextRequest(this);
        if (info == null) {
            finish();
            return;
        }
        titleView.setText(info.getTitle());
        titleView.setVisibility(TextUtils.isEmpty(info.getTitle()) ? View.GONE : View.VISIBLE);
        tipView.setText(info.getTipMsg());
        // Only a result above 0 counts as granted, as the helper's own checks read the guard.
        Privacy.createPermissionGuard().requestPermission(this, info.getPermission(), info.getToken(),
                (IPermissionMainCallback) (permission, code) -> {
                    info.updateRequestResult(code > 0);
                    info.doCallback();
                    requestNext();
                });
    }
}
