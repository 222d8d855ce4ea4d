/*
 * Template for agreement dialogs. onCreateView inflates the layout a subclass names, disables
 * cancellation, then hands the view to the subclass hook. Subclasses also supply reuseNegativeBtn,
 * and BtnClickListener is the contract the hosting activity implements to receive the two button
 * clicks.
 */
package com.sankuai.saas.foundation.boot.agreement;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * Function:隐私协议Dialog抽象实现
 */
public abstract class BaseAgreementDialog extends DialogFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container);
        setCancelable(false);
        // The subclass hook runs after inflation, so it can look up and wire child views.
        onCreateView(view);
        return view;
    }

    abstract int getLayoutResId();

    abstract void onCreateView(View view);

    public abstract void reuseNegativeBtn();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Implemented by the hosting activity; AgreementDialog obtains it by casting getActivity.
     */
    public interface BtnClickListener {
        void onNegativeButtonClick(View view);

        void onPositiveButtonClick(View view);
    }
}
