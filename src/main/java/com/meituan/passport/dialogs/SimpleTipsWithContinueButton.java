/*
 * Shows a non-cancelable alert with a message and two buttons, continue and cancel, created
 * through the nested Builder. The Builder puts only non-empty message and button texts into the
 * arguments Bundle and hands both listeners straight to the fragment's fields. configureBuilder
 * reads the texts back from that Bundle and replaces any missing button text with the library's
 * continue or cancel string. The listeners live only in fields, so they are not part of the saved
 * arguments.
 */
package com.meituan.passport.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.appcompat.app.AlertDialog;

import com.meituan.passport.R;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
@Deprecated
public class SimpleTipsWithContinueButton extends AlertDialogFragment {

    /**
     * Filled from the arguments in configureBuilder; it stays null when there are no arguments or
     * no message key, and configureBuilder then leaves the alert builder unconfigured.
     */
    private String message;
    private String continueButtonText;
    private String cancelButtonText;
    private DialogInterface.OnClickListener continueListener;
    private DialogInterface.OnClickListener cancelListener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both flags are switched off so that neither the back key nor a touch outside closes the
        // dialog, which leaves only the two buttons and the back-key hook in configureBuilder.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    protected void configureBuilder(AlertDialog.Builder alertDialogBuilder) {
        // Missing button texts fall back to resource strings. For example,
        // Builder.setContinueButtonText("") stores nothing because build skips empty strings, so
        // the key is absent here and the text becomes R.string.passport_continue.
        if (getArguments() != null) {
            Bundle arguments = getArguments();
            if (arguments.containsKey("message")) {
                message = arguments.getString("message");
            }
            if (arguments.containsKey("continueButtonText")) {
                continueButtonText = arguments.getString("continueButtonText", getString(R.string.passport_continue));
            } else {
                continueButtonText = getString(R.string.passport_continue);
            }
            if (arguments.containsKey("cancelButtonText")) {
                cancelButtonText = arguments.getString("cancelButtonText", getString(R.string.passport_cancel));
            } else {
                cancelButtonText = getString(R.string.passport_cancel);
            }
        }
        // Without a message the builder is returned untouched, so no message, buttons, key
        // listener or cancelable flag are set.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        alertDialogBuilder
                .setMessage(message)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Matching only ACTION_DOWN makes one back press call the cancel listener
                        // once rather than again on ACTION_UP. The listener receives
                        // BUTTON_NEGATIVE as if the cancel button had been pressed, but calling it
                        // directly does not dismiss the dialog.
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (cancelListener != null) {
                                cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                            }
                        }
                        // Returning false leaves the key unconsumed, and because the dialog is
                        // non-cancelable the default back handling does not close it either.
                        return false;
                    }
                })
                .setCancelable(false)
                .setPositiveButton(continueButtonText, continueListener)
                .setNegativeButton(cancelButtonText, cancelListener);

    }

    /**
     * Private, so instances are created only through Builder.build.
     */
    private static SimpleTipsWithContinueButton newInstance() {
        return new SimpleTipsWithContinueButton();
    }

    public void setCancelListener(DialogInterface.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setContinueListener(DialogInterface.OnClickListener continueListener) {
        this.continueListener = continueListener;
    }

    /**
     * Collects values without validating them; filtering happens only in build.
     */
    public static class Builder {
        private String message;
        private String continueButtonText;
        private String cancelButtonText;
        private DialogInterface.OnClickListener continueListener;
        private DialogInterface.OnClickListener cancelListener;

        private Builder() {
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public Builder setCancelListener(DialogInterface.OnClickListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        public Builder setCancelButtonText(String cancelButtonText) {
            this.cancelButtonText = cancelButtonText;
            return this;
        }

        public Builder setContinueListener(DialogInterface.OnClickListener continueListener) {
            this.continueListener = continueListener;
            return this;
        }

        public Builder setContinueButtonText(String continueButtonText) {
            this.continueButtonText = continueButtonText;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Null or empty texts are left out of the Bundle so the fragment's defaults apply.
         * Listeners are set directly on the instance and are not stored in the Bundle.
         */
        public SimpleTipsWithContinueButton build() {
            SimpleTipsWithContinueButton simpleTipsWithContinueButton = SimpleTipsWithContinueButton.newInstance();
            Bundle arguments = new Bundle();
            if (!TextUtils.isEmpty(message)) {
                arguments.putString("message", message);
            }
            if (!TextUtils.isEmpty(continueButtonText)) {
                arguments.putString("continueButtonText", continueButtonText);
            }
            if (!TextUtils.isEmpty(cancelButtonText)) {
                arguments.putString("cancelButtonText", cancelButtonText);
            }
            simpleTipsWithContinueButton.setArguments(arguments);
            simpleTipsWithContinueButton.setContinueListener(continueListener);
            simpleTipsWithContinueButton.setCancelListener(cancelListener);
            return simpleTipsWithContinueButton;
        }
    }
}
