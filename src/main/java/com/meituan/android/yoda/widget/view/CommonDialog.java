package com.meituan.android.yoda.widget.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meituan.android.yoda.R;

import java.util.List;

/**
 * The face pages' dialog: a title, a message and two buttons, each set in one chain before show().
 */
public class CommonDialog extends Dialog {
    private final TextView titleView;
    private final TextView messageView;
    private final Button negativeButton;
    private final Button positiveButton;
    private List icons;

    /** The dialog's kind: CONFIRM, a message with two buttons. */
    public enum MODE {
        CONFIRM
    }

    public CommonDialog(Context context) {
        super(context);
        setContentView(R.layout.yoda_common_dialog);
        setCancelable(false);
        titleView = (TextView) findViewById(R.id.yoda_common_dialog_title);
        messageView = (TextView) findViewById(R.id.yoda_common_dialog_message);
        negativeButton = (Button) findViewById(R.id.yoda_common_dialog_negative);
        positiveButton = (Button) findViewById(R.id.yoda_common_dialog_positive);
    }

    /** A new message of the given kind in this dialog: both buttons shown, no icons yet. */
    public CommonDialog init(Context context, MODE mode) {
        negativeButton.setVisibility(View.VISIBLE);
        positiveButton.setVisibility(View.VISIBLE);
        icons = null;
        return this;
    }

    /** Closing the dialog (back) calls the listener; without one the dialog can't be closed so. */
    public CommonDialog setCloseListener(DialogInterface.OnCancelListener listener) {
        setOnCancelListener(listener);
        setCancelable(listener != null);
        return this;
    }

    public CommonDialog setMessage(String message, float textSizeSp) {
        messageView.setText(message);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        return this;
    }

    public CommonDialog setTitleVisibility(int visibility) {
        titleView.setVisibility(visibility);
        return this;
    }

    public CommonDialog setNegativeButton(String text, int textSizeSp, View.OnClickListener listener) {
        return setButton(negativeButton, text, textSizeSp, listener);
    }

    public CommonDialog setPositiveButton(String text, int textSizeSp, View.OnClickListener listener) {
        return setButton(positiveButton, text, textSizeSp, listener);
    }

    /** The server's icons for this message (null for none); kept with the message they came with. */
    public CommonDialog setIcons(List icons) {
        this.icons = icons;
        return this;
    }

    private CommonDialog setButton(Button button, String text, int textSizeSp, View.OnClickListener listener) {
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        button.setOnClickListener(listener);
        return this;
    }
}
