/*
 * Holds at most one instance per API implementation class for a container, keyed by class name,
 * and forwards container and page events to those instances. createApiCall resolves scope plus
 * name to a method node through ApiManager and chooses between that node and its migrate node. It
 * then checks the request source and, where required, an attached activity. Finally it
 * instantiates and caches the class on first use and returns an ApiCall bound to the instance.
 * Every event method walks only the cached instances, so an API that has never been created
 * receives no events.
 */
package com.meituan.msi.api;

import androidx.lifecycle.Lifecycle;

import com.meituan.msi.bean.ApiException;
import com.meituan.msi.bean.LifecycleData;
import com.meituan.msi.context.IActivityContext;
import com.meituan.msi.dispather.IApiEventHandler;
import com.meituan.msi.dispather.IContainerEvent;
import com.meituan.msi.lifecycle.IContainerLifeCycle;
import com.meituan.msi.lifecycle.ILifecycle;
import com.meituan.msi.lifecycle.IPageLifecycle;
import com.meituan.msi.lifecycle.IPageLifecycleCallback;
import com.meituan.msi.log.ApiLog;
import com.meituan.msi.util.MsiMigrateConfig;
import com.meituan.msi.view.IMsiEmbed;
import com.meituan.msi.view.MsiNativeViewApi;
import com.meituan.msi.view.NativeLifecycleInterceptorManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApiCallManager extends IPageLifecycleCallback implements IContainerLifeCycle, IContainerEvent {
    /**
     * Keys are the implementation's fully qualified class name. A ConcurrentHashMap lets the event
     * loops iterate while new entries are added without ConcurrentModificationException.
     */
    private final Map<String, Object> apiCalls = new ConcurrentHashMap<>();
    private final NativeLifecycleInterceptorManager nativeLifecycleInterceptorManager;
    /**
     * May be null. It is applied to native view APIs only when non-null.
     */
    private final IMsiEmbed embed;

    public ApiCallManager(NativeLifecycleInterceptorManager nativeLifecycleInterceptorManager, IMsiEmbed msiEmbed) {
        this.nativeLifecycleInterceptorManager = nativeLifecycleInterceptorManager;
        this.embed = msiEmbed;
    }

    @Override
    public void onCreate() {
        // Only instances already created are notified. An API created after this point never gets
        // onCreate from here.
        for (Object api : apiCalls.values()) {
            if (api instanceof IContainerLifeCycle) {
                ((IContainerLifeCycle) api).onCreate();
            }
        }
    }

    /**
     * 已创建的Api 接受容器事件
     */
    @Override
    public void dispatchContainerEvent(String event, Object data) {
        for (Object api : apiCalls.values()) {
            if (api instanceof IContainerEvent) {
                ((IContainerEvent) api).dispatchContainerEvent(event, data);
            }
        }
    }

    @Override
    public boolean interceptLifecycle(int instanceId, LifecycleData data) {
        // The loop stops at the first callback that returns true. ConcurrentHashMap iteration
        // order is unspecified, so which API is asked first is not fixed.
        for (Object object : apiCalls.values()) {
            if (object instanceof ILifecycle) {
                IPageLifecycleCallback lifecycleCallback = ((ILifecycle) object).getLifecycleCallback();
                if (lifecycleCallback != null && lifecycleCallback.interceptLifecycle(instanceId, data)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onBeforeShow(int instanceId, LifecycleData data) {
        for (Object object : apiCalls.values()) {
            if (object instanceof ILifecycle) {
                IPageLifecycleCallback lifecycleCallback = ((ILifecycle) object).getLifecycleCallback();
                if (lifecycleCallback != null) {
                    lifecycleCallback.onBeforeShow(instanceId, data);
                }
            }
        }
    }

    @Override
    public void onAfterShow(int instanceId, LifecycleData data) {
        for (Object object : apiCalls.values()) {
            if (object instanceof ILifecycle) {
                IPageLifecycleCallback lifecycleCallback = ((ILifecycle) object).getLifecycleCallback();
                if (lifecycleCallback != null) {
                    lifecycleCallback.onAfterShow(instanceId, data);
                }
            } else if (object instanceof IPageLifecycle) {
                ((IPageLifecycle) object).onPageShow(instanceId);
            }
        }
    }

    @Override
    public void onBeforeHide(int instanceId, LifecycleData data) {
        for (Object object : apiCalls.values()) {
            if (object instanceof ILifecycle) {
                IPageLifecycleCallback lifecycleCallback = ((ILifecycle) object).getLifecycleCallback();
                if (lifecycleCallback != null) {
                    lifecycleCallback.onBeforeHide(instanceId, data);
                }
            }
        }
    }

    @Override
    public void onAfterHide(int instanceId, LifecycleData data) {
        for (Object object : apiCalls.values()) {
            if (object instanceof ILifecycle) {
                IPageLifecycleCallback lifecycleCallback = ((ILifecycle) object).getLifecycleCallback();
                if (lifecycleCallback != null) {
                    lifecycleCallback.onAfterHide(instanceId, data);
                }
            } else if (object instanceof IPageLifecycle) {
                ((IPageLifecycle) object).onPageHide(instanceId);
            }
        }
    }

    @Override
    public void onLifecycleEvent(int instanceId, LifecycleData data) {
        for (Object object : apiCalls.values()) {
            if (object instanceof ILifecycle) {
                IPageLifecycleCallback lifecycleCallback = ((ILifecycle) object).getLifecycleCallback();
                if (lifecycleCallback != null) {
                    lifecycleCallback.onLifecycleEvent(instanceId, data);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        for (Object api : apiCalls.values()) {
            if (api instanceof IContainerLifeCycle) {
                ((IContainerLifeCycle) api).onDestroy();
            }
        }
    }

    @Override
    public void onPause() {
        for (Object api : apiCalls.values()) {
            if (api instanceof IContainerLifeCycle) {
                ((IContainerLifeCycle) api).onPause();
            }
        }
    }

    @Override
    public void onResume() {
        for (Object api : apiCalls.values()) {
            if (api instanceof IContainerLifeCycle) {
                ((IContainerLifeCycle) api).onResume();
            }
        }
    }

    @Override
    public void onLifecycleDispatch(int instanceId, LifecycleData data) {
        for (Object object : apiCalls.values()) {
            if (object instanceof ILifecycle) {
                IPageLifecycleCallback lifecycleCallback = ((ILifecycle) object).getLifecycleCallback();
                if (lifecycleCallback != null) {
                    lifecycleCallback.onLifecycleDispatch(instanceId, data);
                }
            }
        }
    }

    // 创建接口调用
    // 根据请求找到对应的 MSIMethodNode，找不到则返回 null
    // 反射创建对应的接口实现并缓存，每个类只创建一个实例
    <T> ApiCall createApiCall(final ApiRequest<T> request) throws ApiException {
        // The lookup key is scope and name concatenated; for example, scope "map" and name "open"
        // look up "mapopen". An unknown key makes the method return null.
        MSIMethodNode apiNode = ApiManager.getInstance().findApiNode(request.getScope() + request.getName(), request.getSource());
        if (apiNode != null) {
            MSIMethodNode currentNode = null;
            boolean migrateEnabled = false;
            // The node is chosen in this order. First, the primary node if its class is already
            // cached. Second, the migrate node if its class is cached. Third, the migrate node if
            // MsiMigrateConfig enables migrateName. Otherwise, the primary node. Once either class
            // is instantiated, that choice sticks for this manager whatever the config later says.
            if (apiCalls.containsKey(apiNode.apiClass.getName())) {
                currentNode = apiNode;
            } else if (apiNode.migrateNode != null && apiCalls.containsKey(apiNode.migrateNode.apiClass.getName())) {
                currentNode = apiNode.migrateNode;
                migrateEnabled = true;
            }
            if (currentNode == null) {
                if (apiNode.migrateNode != null && MsiMigrateConfig.isApiEnabled(apiNode.migrateName)) {
                    currentNode = apiNode.migrateNode;
                    migrateEnabled = true;
                }
            }
            if (currentNode == null) {
                currentNode = apiNode;
            }
            //来源校验
            if (currentNode.allowedSources != null && !currentNode.allowedSources.contains(request.getSource())) {
                return null;
            }
            //检测ActivityContext Attached
            if (currentNode.needActivity) {
                boolean checkActivity = false;
                IActivityContext activityContext = request.getContainerContext().getActivityContext();
                if (activityContext != null && activityContext.getActivity() != null) {
                    Lifecycle.State state = activityContext.getLifecycleState();
                    if (state != null && state.isAtLeast(Lifecycle.State.CREATED)) {
                        checkActivity = true;
                    }
                }
                if (!checkActivity) {
                    throw new IgnoreApiException("no activity attached, api " + request.getName() + " returns fallback value");
                }
            }
            try {
                String className = currentNode.apiClass.getName();
                Object target = apiCalls.get(className);
                // The instance is created through the public no-argument constructor on first use,
                // then reused for every later request for that class.
                if (target == null) {
                    target = currentNode.apiClass.newInstance();
                    apiCalls.put(className, target);
                }
                // The interceptor manager and embed are set on every call, not only at creation.
                if (target instanceof MsiNativeViewApi) {
                    ((MsiNativeViewApi) target).setLifecycleInterceptorManager(nativeLifecycleInterceptorManager);
                    if (embed != null) {
                        ((MsiNativeViewApi) target).setMsiEmbed(embed);
                    }
                }
                return new ApiCall(target, currentNode, migrateEnabled);
            } catch (Exception e) {
                e.printStackTrace();
                ApiLog.logFailure(ApiResponse.negativeResponse(null, e, ApiResponse.InvokeType.callbackValue, MsiCommonErrorCode.wrapCode(9994)));
                return null;
            }
        }
        return null;
    }

    public void dispatchApiEvent(String name, String data) {
        // Only cached instances implementing IApiEventHandler receive the event name and its
        // string data.
        for (Object api : apiCalls.values()) {
            if (api instanceof IApiEventHandler) {
                ((IApiEventHandler) api).handleApiEvent(name, data);
            }
        }
    }

    public Object getApiInstance(String name) {
        // Looks up by implementation class name, not by API name. It returns null until
        // createApiCall has instantiated that class.
        return apiCalls.get(name);
    }

}
