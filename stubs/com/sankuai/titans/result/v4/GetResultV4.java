// Stand-in for the web container's result helper on androidx fragments: a headless fragment added to the activity, from which a request starts so its result comes back to that fragment.
package com.sankuai.titans.result.v4;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public abstract class GetResultV4<T extends Fragment> {

    protected final FragmentActivity mActivity;

    public GetResultV4(FragmentActivity activity) {
        mActivity = activity;
    }

    protected abstract T newFragment();

    /** The helper's fragment in the activity, added on first use. */
    @SuppressWarnings("unchecked")
    protected T getFragment() {
        String tag = getClass().getName();
        FragmentManager manager = mActivity.getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = newFragment();
            manager.beginTransaction().add(fragment, tag).commitNowAllowingStateLoss();
        }
        return (T) fragment;
    }
}
