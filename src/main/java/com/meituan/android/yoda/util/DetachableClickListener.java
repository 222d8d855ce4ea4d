/*
 * Passes dialog button clicks to a wrapped listener until the dialog's window detaches. It then
 * drops that reference, so later clicks do nothing and the dialog no longer keeps the listener, or
 * what it holds, alive. Build it with create(), set it as the click listener, and call
 * bindToDialog once the dialog has a window, because getWindow() is used without a null check.
 */
package com.meituan.android.yoda.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewTreeObserver;

/**
 * Delegates click to passed {@link android.content.DialogInterface.OnClickListener} and frees
 * the delegate when the Dialog's window is detached
 */
final class DetachableClickListener implements DialogInterface.OnClickListener {

    private DialogInterface.OnClickListener delegate;

    private DetachableClickListener(DialogInterface.OnClickListener delegate) {
        this.delegate = delegate;
    }

    /**
     * 在对dialog进行操作前，需要将事件句柄绑定到dialog上来， 等待dialog的状态发生变化
     */
    public void bindToDialog(Dialog dialog) {
        dialog.getWindow().getDecorView().getViewTreeObserver()
                .addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
                    @Override
                    public void onWindowAttached() {
                    }

                    @Override
                    public void onWindowDetached() {
                        // The delegate is only ever cleared; if the window attaches again, clicks
                        // still do nothing.
                        delegate = null;
                    }
                });
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (delegate != null) {
            delegate.onClick(dialog, which);
        }
    }

    public static DetachableClickListener create(DialogInterface.OnClickListener delegate) {
        return new DetachableClickListener(delegate);
    }

}
