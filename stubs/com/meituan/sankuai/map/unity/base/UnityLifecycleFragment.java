// Stand-in for the unity map container's base fragment: a plain androidx Fragment with the
// container's back-press and removal hooks.
package com.meituan.sankuai.map.unity.base;

import androidx.fragment.app.Fragment;

public class UnityLifecycleFragment extends Fragment {

    /** Called by the container on back press; true means the fragment handled it. */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Leaves this page for the one before it, handing the container the result; without a
     * container page stack, the host activity is finished.
     */
    public void backToPre(String backComponentId, android.os.Bundle result) {
        UnityMapNaviModuleManager.getInstance().backToPreIfNeed(getActivity(), result);
    }

    /** The id the host gave this page when it added it (its fragment tag). */
    public String getComponentId() {
        return getTag();
    }

    /** Called by the container when it removes this fragment. */
    public void onFragmentRemove() {
    }
}
