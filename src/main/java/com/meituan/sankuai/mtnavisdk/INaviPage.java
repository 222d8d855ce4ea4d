package com.meituan.sankuai.mtnavisdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The navigation page as its hosting fragments drive it ({@link NaviPage}): each fragment
 * callback is passed on to the page.
 */
public interface INaviPage {

    void onAttach(Activity activity);

    /** @return true when the page handled the back press itself. */
    boolean handleBackPressed();

    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    void onCreate(Bundle arguments, Bundle savedInstanceState);

    void onActivityCreated(Bundle savedInstanceState);

    void onViewCreated(View view, Bundle savedInstanceState);

    void onFragmentRemove();

    void onDestroy();

    void onLowMemory();

    void onResume();

    void onStart();

    void onStop();
}
