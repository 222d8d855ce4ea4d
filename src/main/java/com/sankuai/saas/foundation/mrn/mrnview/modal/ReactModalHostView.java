/*
 * React children go into a private FrameLayout rather than into the host, because the child
 * methods are redirected there, so the host itself holds nothing in place. showOrUpdate builds the
 * dialog once, with the stored transparency and show listener, makes the FrameLayout its content,
 * and shows it. dismiss closes the dialog and detaches the FrameLayout, so a later call can build
 * a new dialog. The show listener must be set before the dialog is built, since it is handed over
 * only then. The close listener field is read at each key event.
 */
package com.sankuai.saas.foundation.mrn.mrnview.modal;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.PointerEvents;

/**
 * Native host of the JS Modal: its React children are shown in a {@link ModalDialog} over the
 * current activity instead of in place.
 */
public class ReactModalHostView extends ViewGroup {

    /** Told when the user asks to close the modal (back key). */
    public interface OnRequestCloseListener {
        void onRequestClose(DialogInterface dialog);
    }

    /**
     * Holds the React children and serves as the dialog's content view while a dialog exists.
     */
    private final FrameLayout hostView;
    private ModalDialog dialog;
    private boolean transparent;
    private PointerEvents pointerEvents = PointerEvents.AUTO;
    private OnRequestCloseListener onRequestCloseListener;
    private DialogInterface.OnShowListener onShowListener;

    public ReactModalHostView(Context context) {
        super(context);
        hostView = new FrameLayout(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The children are laid out inside the dialog.
    }

    @Override
    public void addView(View child, int index) {
        // Only these add, remove, count and get calls are redirected, so React's hierarchy work
        // sees the FrameLayout's children.
        hostView.addView(child, index);
    }

    @Override
    public int getChildCount() {
        return hostView.getChildCount();
    }

    @Override
    public View getChildAt(int index) {
        return hostView.getChildAt(index);
    }

    @Override
    public void removeView(View child) {
        hostView.removeView(child);
    }

    @Override
    public void removeViewAt(int index) {
        hostView.removeViewAt(index);
    }

    public void setTransparent(boolean transparent) {
        // Read only when a dialog is built, so a change takes effect on the next dialog and not on
        // the one showing.
        this.transparent = transparent;
    }

    public void setPointerEventsMode(PointerEvents pointerEvents) {
        this.pointerEvents = pointerEvents;
        if (dialog != null) {
            dialog.setPointerEvents(pointerEvents);
        }
    }

    public void setOnRequestCloseListener(OnRequestCloseListener listener) {
        this.onRequestCloseListener = listener;
    }

    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        this.onShowListener = listener;
    }

    /** Shows the dialog over the current activity, or updates the one showing. */
    public void showOrUpdate() {
        Activity activity = ((ReactContext) getContext()).getCurrentActivity();
        // Without a live activity, nothing is built or shown, and the next props update tries
        // again.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (dialog == null) {
            dialog = new ModalDialog(activity, transparent
                    ? android.R.style.Theme_Translucent_NoTitleBar : android.R.style.Theme_NoTitleBar);
            // A view can have only one parent, so the FrameLayout is detached from any earlier one
            // before it becomes content.
            if (hostView.getParent() != null) {
                ((ViewGroup) hostView.getParent()).removeView(hostView);
            }
            dialog.setContentView(hostView);
            dialog.setOnShowListener(onShowListener);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface d, int keyCode, android.view.KeyEvent event) {
                    // Only the key release of back is handled, so one press gives one close
                    // request. With no listener set, false is returned and the dialog gets the
                    // key.
                    if (event.getAction() == android.view.KeyEvent.ACTION_UP
                            && keyCode == android.view.KeyEvent.KEYCODE_BACK && onRequestCloseListener != null) {
                        onRequestCloseListener.onRequestClose(d);
                        return true;
                    }
                    return false;
                }
            });
        }
        // The mode is applied on every call, so one set before the dialog existed still reaches
        // it.
        dialog.setPointerEvents(pointerEvents);
        // Show is called only when the dialog is hidden, so repeated props updates do not show it
        // again.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Clearing the field makes the next showOrUpdate build a fresh dialog with the current
            // transparency.
            dialog = null;
            // The FrameLayout is freed here so that the next dialog can take it as content.
            ViewGroup parent = (ViewGroup) hostView.getParent();
            if (parent != null) {
                parent.removeView(hostView);
            }
        }
    }
}
