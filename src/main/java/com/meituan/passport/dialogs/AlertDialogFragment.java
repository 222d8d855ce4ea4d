/*
 * Base for alert dialogs that share one tip title: onCreateDialog sets the title, then lets the
 * subclass add message and buttons through configureBuilder before creating the dialog.
 * SimpleTipsWithKnownButton keeps its message in fragment arguments, so the message is restored
 * when the fragment is recreated, and it shows a single acknowledge button. show guards against
 * the base show throwing.
 */
package com.meituan.passport.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.meituan.passport.R;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public abstract class AlertDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.passport_tip);
        // Runs after setTitle, so a subclass may replace the title as well.
        configureBuilder(builder);
        return builder.create();
    }

    protected abstract void configureBuilder(AlertDialog.Builder builder);

    public static class SimpleTipsWithKnownButton extends AlertDialogFragment {

        public static SimpleTipsWithKnownButton newInstance(String message) {
            Bundle arguments = new Bundle();
            arguments.putString("message", message);

            SimpleTipsWithKnownButton fragment = new SimpleTipsWithKnownButton();
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        protected void configureBuilder(AlertDialog.Builder builder) {
            // Missing arguments show an empty message; the null button listener means the button
            // only closes the dialog.
            builder.setMessage(getArguments() == null ? "" : getArguments().getString("message"))
                .setPositiveButton(R.string.passport_known, null);
        }
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        // If the regular show throws, the fragment is added through a transaction from manager.beginTransaction()
        // and committed allowing state loss instead.
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }
}
