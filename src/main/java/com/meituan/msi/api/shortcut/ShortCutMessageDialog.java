/*
 * Builds a one-button AlertDialog from values set on a Builder, and routes a press of its positive
 * button and a cancel of the dialog to one listener. Dialogs are made only through Builder.build.
 */
package com.meituan.msi.api.shortcut;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A tip dialog with a title, a message and one button; the listener hears the button and a cancel.
 */
public class ShortCutMessageDialog extends AlertDialog {

    public interface OnButtonClickListener {
        void onConfirmClick(ShortCutMessageDialog dialog);

        void onCancelClick(ShortCutMessageDialog dialog);
    }

    private ShortCutMessageDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String buttonText;
        private OnButtonClickListener listener;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setButtonText(String buttonText) {
            this.buttonText = buttonText;
            return this;
        }

        public Builder setOnButtonClickListener(OnButtonClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Title, message and button text are read when build runs, so setting them on the Builder
         * afterwards doesn't change a dialog already built; fields never set are passed on as
         * null.
         */
        public ShortCutMessageDialog build() {
            final ShortCutMessageDialog dialog = new ShortCutMessageDialog(context);
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setButton(BUTTON_POSITIVE, buttonText, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // listener is the Builder's field, read when the click happens, so setting
                    // another listener on the same Builder after build changes what this dialog
                    // calls; with none set, the button only dismisses the dialog as AlertDialog
                    // does.
                    if (listener != null) {
                        listener.onConfirmClick(dialog);
                    }
                }
            });
            // The positive button dismisses rather than cancels, so a press reaches onConfirmClick
            // only, never onCancelClick as well.
            dialog.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (listener != null) {
                        listener.onCancelClick(dialog);
                    }
                }
            });
            return dialog;
        }
    }
}
