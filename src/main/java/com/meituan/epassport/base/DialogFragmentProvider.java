/*
 * Shows a SimpleDialogFragment subclass, tagged with its simple class name, after removing any
 * existing instance with that tag. It returns false when the state is already saved or show
 * throws, and wraps any other failure in EpassportException.
 */
package com.meituan.epassport.base;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.meituan.epassport.base.error.EpassportException;

public class DialogFragmentProvider {

    public static <U> boolean showDialogFragment(FragmentManager fm, Class<? extends SimpleDialogFragment> clazz, @NonNull final SimpleDialogFragment.DialogListener<U> listener, Bundle bundle) throws EpassportException {
        // A commit after the state has been saved would throw, so nothing is shown.
        if (fm.isStateSaved()) {
            return false;
        }
        try {
            // Flushes pending transactions so that findFragmentByTag also sees a dialog added just
            // before.
            fm.executePendingTransactions();
            // Remove a previously shown instance before showing a new one
            SimpleDialogFragment instantDF = (SimpleDialogFragment) fm.findFragmentByTag(clazz.getSimpleName());
            if (instantDF != null) {
                fm.beginTransaction()
                        .remove(instantDF)
                        .commitAllowingStateLoss();
            }
            // newInstance needs an accessible no-argument constructor; otherwise the outer
            // Throwable catch turns the failure into EpassportException.
            final SimpleDialogFragment dialogFragment = clazz.newInstance();
            dialogFragment.setArguments(bundle);
            dialogFragment.setDialogListener(listener);
            try {
                dialogFragment.show(fm, clazz.getSimpleName());
                return true;
            } catch (Exception e2) {
                return false;
            }
        } catch (Throwable t) {
            throw new EpassportException("cannot show SMS verification fragment");
        }
    }

}
