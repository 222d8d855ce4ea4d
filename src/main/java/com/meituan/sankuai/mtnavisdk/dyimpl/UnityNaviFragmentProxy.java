/*
 * Forwards every lifecycle callback of a UnityNaviFragment to a NaviPage and gives that page a
 * PageActionCallBack through which it reaches back to the hosting fragment and activity.
 * onUnityNaviFragmentCreated stores the fragment and must run before the page asks the callback
 * for the map view, fragment id or provider check, since those read the fragment without a null
 * check. onUnityNaviFragmentDestroy tears the page down and then clears both naviPage and
 * fragment, so a callback forwarded after it would find no page. Location selection results skip
 * the page and go straight to the Navigator singleton.
 */
package com.meituan.sankuai.mtnavisdk.dyimpl;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.meituan.sankuai.map.unity.base.UnityLifecycleFragment;
import com.meituan.sankuai.map.unity.base.UnityMapNaviModuleManager;
import com.meituan.sankuai.map.unity.lib.modules.travelmodel.bizcommon.IMapProvider;
import com.meituan.sankuai.mtnavisdk.INaviPage;
import com.meituan.sankuai.mtnavisdk.NaviPage;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.adapter.NavigatorInternal;
import com.meituan.sankuai.navisdk.place.UnityNaviFragment;
import com.meituan.sankuai.navisdk.place.ui.IUnityNaviFragmentCallback;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.OneMapProxy;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.sankuai.meituan.mapsdk.maps.MapView;

public class UnityNaviFragmentProxy implements IUnityNaviFragmentCallback {
    private static final String TAG = "UnityNaviFragmentProxy";

    /**
     * Set when the fragment is created and cleared on destroy; the callback methods below read it
     * to reach the hosting activity.
     */
    private UnityNaviFragment fragment;
    /**
     * Gives the NaviPage access to its host: the map view and the map-unity check both depend on
     * the activity implementing IMapProvider.
     */
    private final NaviPage.PageActionCallBack callBack = new NaviPage.PageActionCallBack() {

        @Override
        public MapView getMapView() {
            // The null check covers a hosting activity that is not an IMapProvider, in which case
            // no map view is offered.
            IMapProvider provider = TypeUtil.castOrNull(fragment.getActivity(), IMapProvider.class);
            return provider != null ? provider.getMapView() : null;
        }

        @Override
        public String getFragmentId() {
            // Any exception from the component-id lookup is logged and turned into a null id
            // instead of reaching the page.
            try {
                return OneMapProxy.getComponentId(fragment);
            } catch (Exception e) {
                LoganProxy.w("Shadow-MtNavi-UnityNaviFragmentProxygetComponentId() error:" + e.getMessage(), 3);
            }
            return null;
        }

        @Override
        public void goBack(Bundle bundle) {
            LoganProxy.w("Shadow-MtNavi-UnityNaviFragmentProxy ❤ 页面出栈", 3);
            // After destroy has cleared the fragment, a back request is only logged and no
            // navigation happens.
            if (fragment != null) {
                UnityMapNaviModuleManager.getInstance().backToPreIfNeed(fragment.getActivity(), bundle);
            }
        }

        @Override
        public boolean isMapUnity() {
            // True exactly when the hosting activity can supply a map view through IMapProvider.
            IMapProvider provider = TypeUtil.castOrNull(fragment.getActivity(), IMapProvider.class);
            return provider != null;
        }

        @Override
        public void attachFragment(Fragment fragment) {
            if (fragment instanceof UnityLifecycleFragment) {

            }
        }

    };

    /**
     * Built with the callback when the proxy is constructed; it is set to null on destroy and is
     * not recreated here.
     */
    private INaviPage naviPage = new NaviPage(callBack);

    @Override
    public void onUnityNaviFragmentCreated(Fragment fragment, Bundle nullableBundle, Bundle dynamicBundle) {
        // The cast throws if a different Fragment type is passed; the fragment is stored before
        // onCreate so the page can already use the callback during creation.
        this.fragment = (UnityNaviFragment) fragment;
        naviPage.onCreate(nullableBundle, dynamicBundle);
    }

    @Override
    public void onUnityNaviFragmentDestroy(Fragment fragment) {
        // The page is destroyed first, while the fragment is still set, so its teardown can still
        // use the callback; the references are dropped afterwards.
        naviPage.onDestroy();
        naviPage = null;
        this.fragment = null;
    }

    @Override
    public void onUnityNaviFragmentAttch(Fragment fragment) {
        naviPage.onAttach(fragment.getActivity());
    }

    @Override
    public boolean onUnityNaviFragmentBackPressed(Fragment fragment) {
        return naviPage.handleBackPressed();
    }

    @Override
    public View onUnityNaviFragmentCreateView(Fragment fragment, @NonNull LayoutInflater layoutInflater, @Nullable ViewGroup rootView, @Nullable Bundle nullableBundle) {
       return naviPage.onCreateView(layoutInflater, rootView, nullableBundle);
    }

    @Override
    public void onUnityNaviFragmentLowMemory(Fragment fragment) {
        naviPage.onLowMemory();
    }

    /**
     * A re-show of the fragment is passed to the page as onActivityCreated with the saved state.
     */
    @Override
    public void onUnityNaviFragmentReShow(Fragment fragment, Bundle savedInstanceState) {
        naviPage.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onUnityNaviFragmentRemove(Fragment fragment) {
        naviPage.onFragmentRemove();
    }

    @Override
    public void onUnityNaviFragmentResume(Fragment fragment) {
        naviPage.onResume();
    }

    @Override
    public void onUnityNaviFragmentStart(Fragment fragment) {
        naviPage.onStart();
    }

    @Override
    public void onUnityNaviFragmentStop(Fragment fragment) {
        naviPage.onStop();
    }

    @Override
    public void onUnityNaviFragmentViewCreated(Fragment fragment, @Nullable View rootView, @Nullable Bundle dynamicBundle) {
        naviPage.onViewCreated(rootView, dynamicBundle);
    }

    /**
     * Expects the Navigator singleton to also be a NavigatorInternal; the cast throws otherwise.
     */
    @Override
    public void onLocationSelectResult(String title, double latitude, double longitude) {
        ((NavigatorInternal) Navigator.getInstance()).dispatchLocationSelectResult(title, latitude, longitude);
    }
}
