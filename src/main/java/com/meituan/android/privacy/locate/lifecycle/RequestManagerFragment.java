package com.meituan.android.privacy.locate.lifecycle;

import android.app.Fragment;

import com.meituan.android.privacy.locate.MtLocationLoaderWrapper;

/**
 * A view-less fragment that RequestManagerRetriever adds to an activity (or a fragment's child
 * manager) so that location loaders follow its start, stop and destroy.
 */
public class RequestManagerFragment extends Fragment {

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
