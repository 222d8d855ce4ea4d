/*
 * Forwards a host fragment's lifecycle callbacks to a navigation page that is created in the
 * constructor. It keeps the fragment so that the page's goBack can finish the fragment's activity.
 * The fragment must be recorded in onFragmentAttach before the page's onAttach runs, and
 * onFragmentCreate records it again. onFragmentDestroy destroys the page and clears both
 * references. Location selection results skip the page and go straight to the navigator.
 */
package com.meituan.sankuai.mtnavisdk.dyimpl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.meituan.sankuai.mtnavisdk.INaviPage;
import com.meituan.sankuai.mtnavisdk.NaviPage;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.adapter.NavigatorInternal;
import com.meituan.sankuai.navisdk.place.ui.INaviFragmentCallback;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.sankuai.meituan.mapsdk.maps.MapView;

public class FragmentProxy implements INaviFragmentCallback {

    private static final String TAG = "FragmentProxy";
    private Fragment fragment;
    private INaviPage naviPage;

    /**
     * Page-side callbacks: only goBack does any work, while the others return fixed values (no map
     * view, not unified-map, an empty id).
     */
    private final NaviPage.PageActionCallBack pageCallback = new NaviPage.PageActionCallBack() {

        @Override
        public void attachFragment(Fragment fragment) {

        }

        /**
         * back to pre-page if possible
         */
        @Override
        public void goBack(Bundle options) {
            // Reads the fragment stored by the proxy, finishing its activity when getActivity() is
            // non-null and only logging when the fragment has no activity.
            if (fragment.getActivity() != null) {
                LoganProxy.w("Shadow-MtNavi-" + TAG + " ❤ 页面出栈 backToPre() called with: getActivity().finish()", 3);
                fragment.getActivity().finish();
            } else {
                LoganProxy.w("Shadow-MtNavi-" + TAG + " ❤ skip 页面出栈", 3);
            }
        }

        @Override
        public MapView getMapView() {
            return null;
        }

        @Override
        public boolean isMapUnity() {
            return false;
        }

        @Override
        public String getFragmentId() {
            return "";
        }
    };

    public FragmentProxy() {
        naviPage = new NaviPage(pageCallback);
    }

    @Override
    public void onFragmentAttach(Fragment fragment, Context context) {
        // 需要先赋值
        this.fragment = fragment;
        // The context is cast to Activity, so the fragment must be attached through an activity
        // context.
        naviPage.onAttach((Activity) context);
    }

    @Override
    public boolean onFragmentBackPressed(Fragment fragment) {
        // After onFragmentDestroy the page is null, so a late back press reports false (not
        // handled) instead of reaching it.
        if (naviPage == null) {
            return false;
        }
        return naviPage.handleBackPressed();
    }

    @Override
    public void onFragmentCreate(Fragment fragment, Bundle savedInstanceState) {
        this.fragment = fragment;
        // The page receives the fragment's arguments bundle together with the saved state.
        naviPage.onCreate(fragment.getArguments(), savedInstanceState);
    }

    @Override
    public void onFragmentDestroy(Fragment fragment) {
        naviPage.onDestroy();
        // Both references are dropped so the proxy stops holding the page and fragment once the
        // fragment is destroyed.
        naviPage = null;
        this.fragment = null;
    }

    /**
     * The selection is passed to the navigator, cast to its internal adapter type, and does not go
     * through the page.
     */
    @Override
    public void onLocationSelectResult(String placeName, double lat, double lng) {
        ((NavigatorInternal) Navigator.getInstance()).dispatchLocationSelectResult(placeName, lat, lng);
    }

    @Override
    public View onFragmentCreatView(Fragment fragment, LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        View view = naviPage.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void onFragmentResume(Fragment fragment) {
        naviPage.onResume();
    }

    @Override
    public void onFragmentStart(Fragment fragment) {
        naviPage.onStart();
    }

    @Override
    public void onFragmentStop(Fragment fragment) {
        naviPage.onStop();
    }

    @Override
    public void onFragmentViewCreated(Fragment fragment, View view, Bundle savedInstanceState) {
        naviPage.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onLowMemory() {
        naviPage.onLowMemory();
    }
}
