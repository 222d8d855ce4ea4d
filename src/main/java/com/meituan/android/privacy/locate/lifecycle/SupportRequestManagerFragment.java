package com.meituan.android.privacy.locate.lifecycle;

import androidx.fragment.app.Fragment;

import com.meituan.android.privacy.locate.MtLocationLoaderWrapper;

/**
 * The androidx form of RequestManagerFragment, added to a FragmentActivity (or a support
 * fragment's child manager) so that location loaders follow its start, stop and destroy.
 */
public class SupportRequestManagerFragment extends Fragment {

    private final ActivityFragmentLifecycle lifecycle = new ActivityFragmentLifecycle();

    /**
     * The last loader wrapper bound here, kept as long as the fragment lives.
     */
    private MtLocationLoaderWrapper loaderWrapper;

    ActivityFragmentLifecycle getLocateLifecycle() {
        return lifecycle;
    }

    void setLoaderWrapper(MtLocationLoaderWrapper loaderWrapper) {
        this.loaderWrapper = loaderWrapper;
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycle.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        lifecycle.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        lifecycle.onDestroy();
        loaderWrapper = null;
    }
}
