/*
 * Offers three sources for a feedback picture and passes the one tapped to a single listener. The
 * listener field is read only when a choice is tapped, so it can be set or replaced after the
 * dialog is created. With no listener set, a tap still goes through dismissOnClick but reports
 * nothing.
 */
package com.meituan.sankuai.mtnavisdk.feedback.dialog;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.meituan.sankuai.mtnavisdk.ILifeCycleProxy;
import com.meituan.sankuai.mtnavisdk.base.BaseDialog;
import com.meituan.sankuai.navisdk.place.ResourceProxy;

/**
 * Asks where a feedback picture comes from: the camera, the album, or nowhere. Each choice closes
 * the dialog before its callback runs.
 */
public class MediaDialog extends BaseDialog {

    public interface MediaDialogListener {
        void onCameraClick();

        void onAlbumClick();

        void onCancel();
    }

    private MediaDialogListener listener;

    public MediaDialog(@NonNull Context context, int themeResId, ILifeCycleProxy lifeCycleProxy) {
        super(context, themeResId, lifeCycleProxy);
    }

    public void setListener(MediaDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceProxy.LayoutId.mtnv_pic_dialog);
        // The layout has to be set first, because each binding below names a view of
        // mtnv_pic_dialog by its id.
        dismissOnClick(ResourceProxy.ViewId.mtnv_tv_camera, () -> {
            if (listener != null) {
                listener.onCameraClick();
            }
        });
        dismissOnClick(ResourceProxy.ViewId.mtnv_tv_album, () -> {
            if (listener != null) {
                listener.onAlbumClick();
            }
        });
        dismissOnClick(ResourceProxy.ViewId.mtnv_tv_cancel, () -> {
            if (listener != null) {
                listener.onCancel();
            }
        });
    }
}
