/*
 * Shows download progress for an update described by a VersionInfo, and serves as the progress
 * feature of the hook handler. onCreate inflates the layout and builds the title. For a forced
 * update, where forceupdate equals 1, it hides the button panel and blocks every way of dismissing
 * the dialog. Otherwise the cancel button forwards to the action set by setNegativeBtnAction.
 * setProgress writes the percent text only after onCreate has found the view and while the dialog
 * is showing.
 */
package com.sankuai.saas.foundation.appupdate.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.meituan.android.uptodate.model.VersionInfo;
import com.sankuai.saas.foundation.R;
import com.sankuai.saas.foundation.appupdate.compat.IAppUpdateHookHandler;

public class DefaultDownloadingDialog extends AlertDialog implements View.OnClickListener,
        IAppUpdateHookHandler.IProgressFeature {

    @NonNull
    private final VersionInfo versionInfo;

    /**
     * Stays null until onCreate runs, so progress sent before the dialog is created has nowhere to
     * go.
     */
    private TextView progressTip;

    private DialogInterface.OnClickListener negativeBtnAction;

    public DefaultDownloadingDialog(Activity activity, @NonNull VersionInfo versionInfo) {
        super(activity);
        this.versionInfo = versionInfo;
    }


    @Override
    public void onClick(View v) {
        // Clicks on any other view are ignored, and nothing happens if no action was set; the
        // action receives this dialog and BUTTON_NEUTRAL as its which value.
        if (v.getId() == R.id.btn_cancel && null != negativeBtnAction) {
            negativeBtnAction.onClick(this, BUTTON_NEUTRAL);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saas_foundation_appupdate_progress_dialog);
        progressTip = findViewById(R.id.progress_tip);
        TextView title = findViewById(R.id.title);
        if (null != title) {
            Context context = getContext();
            // With forceupdate 1 and versionname 2.0 the format gets 强制 and 2.0; with any other
            // forceupdate value the first argument is an empty string.
            title.setText(context.getString(R.string.saas_foundation_appupdate_downloading_content,
                    versionInfo.forceupdate == 1 ? "强制" : "", versionInfo.versionname));
        }
        if (versionInfo.forceupdate == 1) {
            View btnParent = findViewById(R.id.btn_panel);
            if (null != btnParent) {
                btnParent.setVisibility(View.GONE);
            }

            // With the button panel gone, blocking back-press and outside-touch cancel leaves no
            // user path to close a forced-update dialog.
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        } else {
            View btnCancel = findViewById(R.id.btn_cancel);
            if (null != btnCancel) {
                btnCancel.setOnClickListener(this);
            }
        }
    }

    @Override
    public void setProgress(int progress) {
        // Calls made before onCreate or while the dialog is hidden are dropped, not queued, so
        // only the latest value shown while visible appears.
        if (null != progressTip && isShowing()) {
            progressTip.setText("下载进度：" + progress + "%");
        }
    }

    public void setNegativeBtnAction(DialogInterface.OnClickListener action) {
        negativeBtnAction = action;
    }
}
