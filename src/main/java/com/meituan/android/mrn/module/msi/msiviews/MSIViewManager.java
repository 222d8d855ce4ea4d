/*
 * Serves as the React Native view manager for one MSI view name and as the event dispatcher those
 * views report back to. createViewInstanceWithTag asks the MSI ApiPortal, reached through
 * MSIBridgeModule, to create the view from the React tag, page id, initial props and this manager,
 * then wraps it in an MRNMSIViewGroup. Prop changes that touch the adapter's custom props go on to
 * ApiPortal.updateView, and dropping a view releases it. Events reaching dispatch are turned into
 * React maps and sent to the view's tag as MSIComponentEvents.
 */
package com.meituan.android.mrn.module.msi.msiviews;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.common.logging.FLog;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.meituan.android.mrn.module.msi.MSIBridgeModule;
import com.meituan.android.mrn.monitor.MRNBridgeInvokeMonitor;
import com.meituan.android.mrn.utils.ConversionUtil;
import com.meituan.msi.ApiPortal;
import com.meituan.msi.bean.BroadcastEvent;
import com.meituan.msi.bean.EventType;
import com.meituan.msi.dispather.IEventDispatcher;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MSIViewManager<T extends ViewGroup> extends SimpleViewManager<T> implements IEventDispatcher {
    /**
     * The hex hash code in the tag keeps log lines from different manager instances apart.
     */
    private final String TAG = "MSIViewManager@" + Integer.toHexString(this.hashCode());
    private static final String MSI_NATIVE_COMPONENT_TAG = "msiNativeComponent";

    private ReactApplicationContext reactContext;
    private String name;

    public MSIViewManager(String name, ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
        this.name = name;
    }

    @NonNull
    @Override
    public String getName() {
        return name;
    }

    @Override
    public void dispatchInner(String to, String eventName) {
        // 不处理内部事件
    }

    /**
     * Returns null when MSIBridgeModule is not registered in this React context; both callers
     * check for that.
     */
    private ApiPortal getApiPortal() {
        ApiPortal apiPortal = null;
        MSIBridgeModule bridgeModule = reactContext.getNativeModule(MSIBridgeModule.class);
        if (bridgeModule != null) {
            apiPortal = bridgeModule.getApiPortal();
        }
        return apiPortal;
    }

    @Override
    public void dispatch(EventType type, String name, String from, BroadcastEvent msiEvent) {
        boolean hasViewId = false;
        int viewId = -1;
        int pageInstanceId = -1;
        Map<String, String> uiData = msiEvent.getUiData();
        // An event is dispatched only when uiData has a viewId key that parses to an integer other
        // than -1. Parsing stops at the first failure, so uiData with viewId "12" and no pageId
        // still dispatches to tag 12, with pageInstanceId left at -1, which only shows up in a log
        // line.
        if (uiData != null && !uiData.isEmpty() && uiData.containsKey("viewId")) {
            hasViewId = true;
            try {
                viewId = Integer.parseInt(uiData.get("viewId"));
                String pageId = uiData.get("pageId");
                pageInstanceId = Integer.parseInt(pageId);
            } catch (Throwable e) {
                FLog.e(TAG, e, "[dispatch] get viewId & pageId error");
            }
            if (viewId == -1) {
                FLog.e(TAG, "[MSIViewManager@dispatchEvent] view tag null!");
                return;
            }
        }
        if (!hasViewId) {
            FLog.w(TAG, "[dispatch] uiData null,name:", name, ",msg:", from, ",uiData:", uiData);
            return;
        }

        // The payload always ends up as a JSONObject: a JSONObject is used as it is, null becomes
        // an empty object, other values pass through a JSON string, and a failed conversion also
        // falls back to an empty object.
        Object data = msiEvent.getData();
        JSONObject jsonObject = null;
        try {
            if (data instanceof JSONObject) {
                jsonObject = (JSONObject) data;
            } else if (data == null) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(ConversionUtil.toJsonString(data));
            }
        } catch (Throwable e) {
            FLog.e(TAG, e, "[dispatch]");
        }
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }

        // Errors from converting to a WritableMap or from dispatching are caught and logged, so
        // they never propagate back to the MSI caller.
        try {
            WritableMap params = ConversionUtil.jsonToWritableMap(jsonObject);
            if (reactContext != null) {
                reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(
                    new MSIComponentEvent(name, viewId, params));
            } else {
                FLog.w("[MSIViewManager@dispatch]", "dispatch msi view event ,but ReactContext null",
                    pageInstanceId, name, viewId, params);
            }
        } catch (Throwable e) {
            FLog.e("[MSIViewManager@dispatch]", e, "dispatch msi view event error");
        }
    }

    /**
     * Beyond the default props, this declares msiNativeComponent as a boolean plus every custom
     * prop the adapter lists for this view name, together with its type string.
     */
    @Override
    public Map<String, String> getNativeProps() {
        Map<String, String> props = super.getNativeProps();
        props.put(MSI_NATIVE_COMPONENT_TAG, "boolean");

        Map<String, String> customProps = MRNMSIAdapter.getCustomProps(name);
        if (customProps != null && !customProps.isEmpty()) {
            props.putAll(customProps);
        }
        return props;
    }

    @NonNull
    @Override
    protected T createViewInstance(@NonNull ThemedReactContext reactContext) {
        // dont call me
        return null;
    }

    @NonNull
    @Override
    protected T createViewInstanceWithTag(int tag, @NonNull ThemedReactContext reactContext, @Nullable ReactStylesDiffMap initialProps) {
        MRNMSIViewGroup msiViewGroup = new MRNMSIViewGroup(reactContext);
        ApiPortal apiPortal = getApiPortal();
        if (apiPortal == null) {
            FLog.e("[MSIViewManager@createViewInstance]", "apiPortal is null");
            return (T) msiViewGroup;
        }
        Map<String, Object> props;
        if (initialProps != null) {
            props = initialProps.toMap();
        } else {
            props = new HashMap<>();
        }
        String apiName = MRNMSIAdapter.getApiName(name);
        int componentId = MRNMSIAdapter.getPageId(reactContext);
        View msiView = apiPortal.createView(apiName, String.valueOf(tag),
            String.valueOf(componentId), new JSONObject(props), this);
        if (msiView == null) {
            FLog.w("[MSIViewManager@createViewInstance]",
                "msiView is null,tag is : ", tag, "props:", props);
            return (T) msiViewGroup;
        }
        msiViewGroup.attachMsiView(msiView);
        MRNBridgeInvokeMonitor.reportCreateViewAsync(apiName, new WeakReference<>(this.reactContext));
        return (T) msiViewGroup;
    }

    @Override
    public void onDropViewInstance(@NonNull T view) {
        super.onDropViewInstance(view);
        if (view instanceof MRNMSIViewGroup) {
            ((MRNMSIViewGroup) view).releaseMsiView();
        }
    }

    @Override
    public void updateProperties(@NonNull T view, ReactStylesDiffMap reactStylesDiffMap) {
        // With no custom props for this view name, or with no React context or no diff, only the
        // default property handling runs.
        Map<String, String> customProps = MRNMSIAdapter.getCustomProps(name);
        if (customProps == null || customProps.isEmpty()) {
            super.updateProperties(view, reactStylesDiffMap);
            return;
        }
        if (!(view.getContext() instanceof ReactContext) || reactStylesDiffMap == null) {
            super.updateProperties(view, reactStylesDiffMap);
            return;
        }
        ReactContext reactContext = (ReactContext) view.getContext();
        // update prop needs？
        boolean needSync = false;
        // One changed custom key is enough to trigger a sync, and then the whole diff is sent,
        // standard props included; for example, with custom prop src, a diff of src and width
        // sends both keys to updateView.
        for (Map.Entry<String, Object> entry : reactStylesDiffMap.toMap().entrySet()) {
            String key = entry.getKey();
            if (customProps.containsKey(key)) {
                needSync = true;
                break;
            }
        }
        if (needSync) {
            ApiPortal apiPortal = getApiPortal();
            if (apiPortal == null) {
                FLog.w(TAG, (Throwable) null, "[updateProperties] apiPortal null, msiView:", view.getId(), ",props:", reactStylesDiffMap.toMap());
                return;
            }
            // Child 0 is the MSI view added by attachMsiView, and the container's id is its React
            // tag, the id used when the view was created.
            apiPortal.updateView(view.getChildAt(0),
                String.valueOf(view.getId()),
                String.valueOf(MRNMSIAdapter.getPageId(reactContext)),
                new JSONObject(reactStylesDiffMap.toMap())
            );
        }

        super.updateProperties(view, reactStylesDiffMap);
    }

}
