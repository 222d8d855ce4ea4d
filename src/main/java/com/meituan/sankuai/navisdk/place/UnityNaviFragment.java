/*
 * Hosts a navigation page on a Unity lifecycle base and forwards each lifecycle event to an
 * IUnityNaviFragmentCallback fetched once from ProxyManager in the constructor. Unlike
 * OriginNaviFragment, it tolerates a missing callback quietly: events are skipped, back presses
 * fall to the base class and a blank view is shown. onCreate also registers a listener with
 * MtNaviManager. When navigation is torn down, that listener stores the supplied runnable and asks
 * for a return to the previous page. onDestroy then clears the listener, notifies the callback and
 * finally runs the stored runnable.
 */
package com.meituan.sankuai.navisdk.place;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.sankuai.map.unity.base.UnityLifecycleFragment;
import com.meituan.sankuai.map.unity.base.UnityMapNaviModuleManager;
import com.meituan.sankuai.navisdk.place.ui.IUnityNaviFragmentCallback;
import com.meituan.sankuai.navisdk.shadow.MtNaviManager;
import com.meituan.sankuai.navisdk.shadow.api.INaviDestroyListener;
import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;

import org.json.JSONObject;

@Keep
public class UnityNaviFragment extends UnityLifecycleFragment {

    private static final String TAG = "UnityNaviFragment";

    /**
     * Read once at construction; it is null when ProxyManager had no proxy callback, and every
     * method below checks for that.
     */
    private final IUnityNaviFragmentCallback naviFragmentCallback;
    /**
     * Set only by the listener registered in onCreate and run last in onDestroy, so the runnable
     * supplied with a navigation teardown runs after this fragment's own cleanup.
     */
    private Runnable destroyRunnable = null;

    public UnityNaviFragment() {
        naviFragmentCallback = ProxyManager.getInstance().createUnityFragmentProxy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing Intent or callback leaves nothing to deliver, so parsing and the location
        // callback are skipped.
        if (this.naviFragmentCallback == null || data == null) {
            LoganProxy.w( "Shadow-MtNavi-"+TAG+" Unity OnActivityResult null", 3);
            return;
        }
        if (requestCode == 20001) {
            String extraData = data.getStringExtra("extraData");

            String name = "";
            double latitude = 0;
            double longitude = 0;
            // Same layout as in OriginNaviFragment: a missing resultContent or malformed JSON
            // keeps the empty name and 0, 0, which are still delivered below.
            if (extraData != null) {
                try {
                    JSONObject obj = new JSONObject(extraData);

                    JSONObject resultContentJson = obj.getJSONObject("resultContent");
                    name = resultContentJson.optString("name", "");
                    latitude = resultContentJson.optDouble("latitude", 0);
                    longitude = resultContentJson.optDouble("longitude", 0);

                } catch (Exception e) {
                    LoganProxy.w( "Shadow-MtNavi-"+TAG+" Unity OnActivityResult null", 3);
                }
            }
            naviFragmentCallback.onLocationSelectResult(name, latitude, longitude);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (naviFragmentCallback != null) {
            naviFragmentCallback.onUnityNaviFragmentAttch(this);
        }
    }

    /**
     * With no callback, the decision falls back to the base class instead of reporting the press
     * as unhandled.
     */
    @Override
    public boolean onBackPressed() {
        if (naviFragmentCallback != null) {
            return naviFragmentCallback.onUnityNaviFragmentBackPressed(this);
        }
        return super.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppProxy.codeLogE(UnityNaviFragment.this.getClass(), "NaviPage", "Fragment onCreate");
        //这里需要注册退出时回调
        MtNaviManager.getInstance().addDestroyNaviListener(new INaviDestroyListener() {
            @Override
            public void onDestroy(Runnable runnable) {
                destroyRunnable = runnable;
                LoganProxy.w("Shadow-MtNavi-"+TAG+" onDestroy() called backToPreIfNeed with: onDestroy", 3);
                UnityMapNaviModuleManager.getInstance().backToPreIfNeed(getActivity(), null);
            }
        });
        if (naviFragmentCallback != null) {
            // Unlike the other forwarded events, creation also passes the fragment's arguments to
            // the callback.
            naviFragmentCallback.onUnityNaviFragmentCreated(this, getArguments(), savedInstanceState);
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Shows a blank view and leaves the activity running, since this class never finishes it
        // for a missing callback.
        if (naviFragmentCallback == null) {
            return new View(getContext());
        }
        return naviFragmentCallback.onUnityNaviFragmentCreateView(this, inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the destroy listeners through MtNaviManager before the callback and the stored
        // runnable run.
        MtNaviManager.getInstance().clearDestroyNaviListener();
        if (naviFragmentCallback != null) {
            naviFragmentCallback.onUnityNaviFragmentDestroy(this);
        }

        // Null when the destroy listener never fired; in that case only the callback is told of
        // the destruction.
        if (this.destroyRunnable != null) {
            this.destroyRunnable.run();
        }
    }

    /**
     * Not a lifecycle override, so it runs only when called explicitly; it passes the given bundle
     * straight to the callback.
     */
    public void onFragmentReShow(@Nullable Bundle savedInstanceState) {
        if (naviFragmentCallback != null) {
            naviFragmentCallback.onUnityNaviFragmentReShow(this, savedInstanceState);
        }
    }

    @Override
    public void onFragmentRemove() {
        super.onFragmentRemove();
        if (naviFragmentCallback != null) {
            naviFragmentCallback.onUnityNaviFragmentRemove(this);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (naviFragmentCallback != null) {
            naviFragmentCallback.onUnityNaviFragmentLowMemory(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (naviFragmentCallback != null) {
            naviFragmentCallback.onUnityNaviFragmentResume(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (naviFragmentCallback != null) {
            naviFragmentCallback.onUnityNaviFragmentStart(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (naviFragmentCallback != null) {
            naviFragmentCallback.onUnityNaviFragmentStop(this);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (naviFragmentCallback != null) {
            naviFragmentCallback.onUnityNaviFragmentViewCreated(this, view, savedInstanceState);
        }
    }


}
