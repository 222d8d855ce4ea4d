/*
 * Base fragment that adds a progress dialog, a custom action bar button, exception forwarding and
 * a shown flag. Exceptions go to the user-locked handler that SpawnBaseConfig supplies when the
 * fragment is created. setShown notifies the first Witness it finds, checking the parent fragment,
 * then the target fragment, then the activity.
 */
package com.sankuai.android.spawn.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;

import com.sankuai.android.spawn.R;
import com.sankuai.android.spawn.SpawnBaseConfig;
import com.sankuai.android.spawn.roboguice.RoboFragment;
import com.sankuai.android.spawn.utils.IUserLockedExceptionHandler;

public class BaseFragment extends RoboFragment {

    protected ProgressDialog progressDialog;
    /**
     * This field is read once in onCreate, so a provider set later has no effect on this fragment.
     * It stays null when no provider is set, and handleException then does nothing.
     */
    private IUserLockedExceptionHandler exceptionHandler;
    protected boolean shown = false;

    public interface IActivityAction{

        void finish();
    };

    protected void addActionBarButton(int resTextId, View.OnClickListener listener){

        if (getActivity() == null)
            return;

        View buttonLayout = getActivity().getLayoutInflater().inflate(R.layout.actionbar_button, null);
        Button btnSubmit = (Button) buttonLayout.findViewById(R.id.text);
        btnSubmit.setText(resTextId);
        btnSubmit.setOnClickListener(listener);
        // The inflated button replaces any custom view the bar already shows and is aligned to the
        // right.
        ActionBar bar = getSupportActionBar();
        bar.setDisplayShowCustomEnabled(true);
        bar.setCustomView(buttonLayout, new ActionBar.LayoutParams(Gravity.RIGHT));
    }

    protected void handleException(Exception ex) {
        IUserLockedExceptionHandler handler = exceptionHandler;
        if(handler != null){
            handler.handleUserLocked(getActivity(), ex);
        }
    }

    protected void dismissProgressDialog() {
        // isAdded() keeps a detached fragment from dismissing. The IllegalArgumentException that
        // dismiss can throw when the dialog's window is gone is logged instead of crashing.
        if (progressDialog != null && progressDialog.isShowing() && isAdded()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                Log.e("progressDialog", e.getMessage());
            }
        }
    }

    protected void handleError(Exception ex) {
        handleException(ex);
    }

    public boolean isShown() {
        return shown;
    }

    protected void setShown(boolean shown) {
        this.shown = shown;
        // Only one witness is notified, in this order: the parent fragment, then the target
        // fragment, then the activity.
        Witness witness = null;
        if (getParentFragment() instanceof Witness) {
            witness = (Witness) getParentFragment();
        } else if (getTargetFragment() instanceof Witness) {
            witness = (Witness) getTargetFragment();
        } else if (getActivity() instanceof Witness) {
            witness = (Witness) getActivity();
        }
        if (witness != null) {
            witness.onWitness();
        }
    }

    protected void showProgressDialog(int resId) {
        // The dialog shows at once with an empty title. Only the latest dialog is kept in the
        // field, so dismissProgressDialog reaches only that one.
        progressDialog = ProgressDialog.show(getActivity(), "", getString(resId));
        progressDialog.setIndeterminate(true);
        // The back key can cancel the dialog, but touches outside it cannot.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Shows or hides the activity's indeterminate progress while a page loads.
     */
    protected void showProgress(boolean show) {
        // The fragment must be attached, because getActivity() is not null-checked.
        getActivity().setProgressBarIndeterminateVisibility(show);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        exceptionHandler = SpawnBaseConfig.getUserLockedExceptionHandler();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
