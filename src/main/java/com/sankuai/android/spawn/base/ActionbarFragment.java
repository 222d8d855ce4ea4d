/*
 * Forwards action mode, options menu, progress and title calls to the hosting AppCompatActivity,
 * and skips each call while the fragment is detached and the activity is null.
 */
package com.sankuai.android.spawn.base;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;

public class ActionbarFragment extends Fragment {

    public void startActionMode(ActionMode.Callback callback) {
        if (getAppCompatActivity() != null) {
            getAppCompatActivity().startSupportActionMode(callback);
        }
    }

    public void invalidateOptionsMenu() {
        if (getAppCompatActivity() != null) {
            getAppCompatActivity().supportInvalidateOptionsMenu();
        }
    }

    public void setProgressBarIndeterminateVisibility(boolean visible) {
        if (getAppCompatActivity() != null) {
            getAppCompatActivity().setSupportProgressBarIndeterminateVisibility(visible);
        }
    }

    public void setActionBarTitle(int resId) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(resId);
        }
    }

    public void setActionBarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * The fragment must be attached because the activity is not null-checked here, while
     * setActionBarTitle checks only the returned bar.
     */
    public ActionBar getSupportActionBar() {
        return getAppCompatActivity().getSupportActionBar();
    }

    public AppCompatActivity getAppCompatActivity() {
        // A host that is not an AppCompatActivity makes the cast throw ClassCastException, and a
        // null activity passes through as null.
        return ((AppCompatActivity) getActivity());
    }
}
