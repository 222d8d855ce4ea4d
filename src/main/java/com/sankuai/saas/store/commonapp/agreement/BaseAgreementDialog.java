/*
 * Template for agreement dialogs. onCreateView inflates the subclass layout, blocks cancelling,
 * then hands the view to initViews, so subclasses can look up their child views there.
 * BtnClickListener is the contract the hosting activity implements to receive the two button
 * presses.
 */
package com.sankuai.saas.store.commonapp.agreement;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseAgreementDialog extends DialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // getLayoutId is called first, and initViews below receives the inflated view.
        View layout = inflater.inflate(getLayoutId(), container);
        // Back presses and taps outside cannot dismiss the dialog, so the user must choose a
        // button.
        setCancelable(false);
        initViews(layout);
        return layout;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    abstract int getLayoutId();

    abstract void initViews(View v);

    public abstract void enableNegativeButton();

    public interface BtnClickListener {
        void onPositiveButtonClick(View v);

        void onNegativeButtonClick(View v);
    }
}
