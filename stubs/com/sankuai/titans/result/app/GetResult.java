// Stand-in for the web container's result helper: a headless fragment added to the activity, from which a request starts so its result comes back to that fragment.
package com.sankuai.titans.result.app;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;

public abstract class GetResult<T extends Fragment> {

    protected final Activity mActivity;

    public GetResult(Activity activity) {
        mActivity = activity;
    }

    protected abstract T newFragment();

    /** The helper's fragment in the activity, added on first use. */
    @SuppressWarnings("unchecked")
    protected T getFragment() {
        String tag = getClass().getName();
        FragmentManager manager = mActivity.getFragmentManager();
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = newFragment();
            manager.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
        return (T) fragment;
    }
}
