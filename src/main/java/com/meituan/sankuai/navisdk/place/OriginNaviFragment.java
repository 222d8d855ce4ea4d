/*
 * Hosts a navigation page whose behaviour lives in an INaviFragmentCallback fetched from the
 * ProxyManager singleton when the fragment is constructed. Each lifecycle method calls super first
 * and then forwards to that callback. When no callback was registered, most of them log a warning
 * and finish the host activity instead. onActivityResult also unpacks a picked location from a
 * JSON extra and hands its name and coordinates to the callback. The callback is read only once,
 * so the proxy must be registered with ProxyManager before any instance is created.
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
import androidx.fragment.app.Fragment;

import com.meituan.android.privacy.aop.ActivityResultAOP;
import com.meituan.sankuai.navisdk.place.ui.INaviFragmentCallback;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;

import org.json.JSONObject;

@Keep
public class OriginNaviFragment extends Fragment {

    /**
     * Final and assigned once, so a callback registered later never reaches an existing instance;
     * it is null when ProxyManager had no proxy callback at construction.
     */
    private final INaviFragmentCallback naviFragmentCallback;

    /**
     * Delegates to whatever proxy callback is registered and returns null when none is, so callers
     * must be ready for a null fragment.
     */
    public static OriginNaviFragment buildNaviFragment(Intent intent) {
        return ProxyManager.getInstance().buildPlaceNaviFragment(intent);
    }

    /**
     * The framework re-creates fragments through this no-arg constructor, so a restored instance
     * also depends on the proxy being registered by then.
     */
    public OriginNaviFragment() {
        this.naviFragmentCallback = ProxyManager.getInstance().createFragmentProxy();
    }

    /**
     * Logs which lifecycle method found no callback, then finishes the host activity because the
     * fragment has nothing to show without one.
     */
    private void handleError(String methodName) {
        LoganProxy.w("Shadow-MtNavi-originNaviFragment " + methodName + " naviFragmentCallback is null", 3);
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Enter and exit are called as a pair, so every return path, including the early one, must reach
        // the exit.
        ActivityResultAOP.onActivityResultEnter();
        super.onActivityResult(requestCode, resultCode, data);
        // Without a result Intent there is nothing to parse, so the location callback is skipped
        // entirely.
        if (naviFragmentCallback == null || data == null) {
            LoganProxy.w("Origin OnActivityResult null", 3);
            ActivityResultAOP.onActivityResultExit();
            return;
        }
        // Only this request code is handled; results for any other code go no further than super.
        if (requestCode == 20001) {
            String extraData = data.getStringExtra("extraData");
            String name = "";
            double latitude = 0;
            double longitude = 0;
            // Expects {"resultContent":{"name":..,"latitude":..,"longitude":..}}. A missing
            // resultContent throws and keeps all the defaults, while each missing inner field
            // falls back on its own, so {"resultContent":{"name":"A"}} yields ("A", 0, 0).
            if (extraData != null) {
                try {
                    JSONObject obj = new JSONObject(extraData);
                    JSONObject resultContentJson = obj.getJSONObject("resultContent");
                    name = resultContentJson.optString("name", "");
                    latitude = resultContentJson.optDouble("latitude", 0);
                    longitude = resultContentJson.optDouble("longitude", 0);
                } catch (Exception e) {
                    LoganProxy.w("Origin OnActivityResult exception", 3);
                }
            }
            // Reached even when extraData is absent or unparsable, and in that case the callback
            // receives an empty name and 0, 0.
            naviFragmentCallback.onLocationSelectResult(name, latitude, longitude);
        }
        ActivityResultAOP.onActivityResultExit();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (naviFragmentCallback != null) {
            naviFragmentCallback.onFragmentAttach(this, context);
        } else {
            handleError("onAttach");
        }
    }

    /**
     * Not a Fragment override, so it runs only when called explicitly; it returns false, reporting
     * the press as unhandled, when no callback exists.
     */
    public boolean onBackPressed() {
        if (naviFragmentCallback == null) {
            return false;
        }
        return this.naviFragmentCallback.onFragmentBackPressed(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (naviFragmentCallback != null) {
            naviFragmentCallback.onFragmentCreate(this, savedInstanceState);
        } else {
            handleError("onCreate");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returns a blank View rather than null so the framework still gets a view while
        // handleError finishes the activity.
        if (naviFragmentCallback == null) {
            handleError("onCreateView");
            return new View(getContext());
        }
        return naviFragmentCallback.onFragmentCreatView(this, inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (naviFragmentCallback != null) {
            naviFragmentCallback.onFragmentDestroy(this);
        } else {
            handleError("onDestroy");
        }

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (naviFragmentCallback != null) {
            naviFragmentCallback.onLowMemory();
        } else {
            handleError("onLowMemory");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (naviFragmentCallback != null) {
            naviFragmentCallback.onFragmentResume(this);
        } else {
            handleError("onResume");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (naviFragmentCallback != null) {
            naviFragmentCallback.onFragmentStart(this);
        } else {
            handleError("onStart");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (naviFragmentCallback != null) {
            naviFragmentCallback.onFragmentStop(this);
        } else {
            handleError("onStop");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (naviFragmentCallback != null) {
            naviFragmentCallback.onFragmentViewCreated(this, view, savedInstanceState);
        } else {
            handleError("onViewCreated");
        }

    }


}
