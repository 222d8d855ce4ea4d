/*
 * Shows a dialog saying the phone is already bound by others and reports the user's choice through
 * an Rx Observable. show attaches the fragment with a state-loss-tolerant commit and returns this
 * instance's PublishSubject. The dialog body is a VerticalButtonDialog with three buttons, and
 * each one either emits a result or completes the stream before dismissing.
 */
package com.meituan.passport.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.meituan.passport.R;
import com.meituan.passport.view.VerticalButtonDialog;

import rx.Observable;
import rx.subjects.PublishSubject;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class UserPhoneBindedErrorFragment extends DialogFragment {
    private static String messageKey = "message";
    /**
     * A PublishSubject replays nothing, so the caller must subscribe to the returned Observable
     * before a button is tapped. A recreated fragment gets a new subject that is not linked to the
     * original caller.
     */
    final PublishSubject<Integer> resultSubject = PublishSubject.create();

    public static Observable<Integer> show(String message, FragmentActivity activity) {
        UserPhoneBindedErrorFragment bindedErrorFragment = new UserPhoneBindedErrorFragment();
        Bundle bundle = new Bundle();
        bundle.putString(messageKey, message);
        bindedErrorFragment.setArguments(bundle);
        // commitAllowingStateLoss lets the add go ahead even after the activity has saved its
        // state, although the transaction can then be lost on restore.
        activity.getSupportFragmentManager().beginTransaction().add(bindedErrorFragment, "binded").commitAllowingStateLoss();
        return bindedErrorFragment.resultSubject;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.passport_bind_already_binded_by_others);
        final VerticalButtonDialog verticalButtonDialog = new VerticalButtonDialog(getContext());
        // Falls back to an empty message when no arguments are set.
        verticalButtonDialog.setMessage(getArguments() == null ? "" : getArguments().getString(messageKey));
        verticalButtonDialog
                .addButton(R.string.passport_bind_already_registered, v -> {
                    // 2 is emitted for the already-registered button and 1 for the
                    // never-registered button below.
                    resultSubject.onNext(2);
                    dismiss();
                })
                .addButton(R.string.passport_bind_never_register, v -> {
                    resultSubject.onNext(1);
                    dismiss();
                }).addButton(R.string.passport_bind_another_phone, v -> {
            // The another-phone button emits no value, only onCompleted, so subscribers see
            // completion without an item.
            resultSubject.onCompleted();
            dismiss();
        });
        builder.setView(verticalButtonDialog);
        return builder.create();
    }
}
