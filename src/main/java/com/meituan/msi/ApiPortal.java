/*
 * Turns a container's string-encoded calls into MSI requests and answers them through one
 * per-portal InnerContext built from the Builder. The constructor wires the call manager, event
 * manager and lifecycle around that context and already runs onCreate, so event modules start when
 * build() is called. Each call passes through prepare, which parses it and binds it to this
 * container. An async call is then dispatched to MSI's threads, while a sync call runs the
 * interceptor chain inline. A view is created by the first ServiceLoader component that accepts it
 * and is remembered under "pageId/viewId", so later updates reach the same component.
 */
package com.meituan.msi;

import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.msi.api.ApiCallManager;
import com.meituan.msi.api.ApiCallback;
import com.meituan.msi.api.ApiEventManager;
import com.meituan.msi.api.ApiRequest;
import com.meituan.msi.api.ApiResponse;
import com.meituan.msi.api.MsiCommonErrorCode;
import com.meituan.msi.api.SyncApiCallback;
import com.meituan.msi.bean.ApiException;
import com.meituan.msi.bean.MsiContext;
import com.meituan.msi.bean.StringRequestData;
import com.meituan.msi.component.IMsiComponent;
import com.meituan.msi.context.IActivityContext;
import com.meituan.msi.context.IActivityResultCallBack;
import com.meituan.msi.context.IApiReporter;
import com.meituan.msi.context.IContainerInfoContext;
import com.meituan.msi.context.IMsiContext;
import com.meituan.msi.context.IMsiPermissionCallback;
import com.meituan.msi.context.INavActivity;
import com.meituan.msi.context.IPageContext;
import com.meituan.msi.context.ISchemaContext;
import com.meituan.msi.defaultcontext.InnerApiReporter;
import com.meituan.msi.defaultcontext.InnerSchemaContext;
import com.meituan.msi.dispather.DispatcherWrapper;
import com.meituan.msi.dispather.IEventDispatcher;
import com.meituan.msi.dispather.IMsiDispatcher;
import com.meituan.msi.interceptor.BaseInterceptorChain;
import com.meituan.msi.interceptor.ConcurrentSupport;
import com.meituan.msi.log.ApiLog;
import com.meituan.msi.parser.StringRequestParser;
import com.meituan.msi.privacy.permission.MsiPermissionGuard;
import com.meituan.msi.provider.ContainerFileProvider;
import com.meituan.msi.provider.PermissionStrategy;
import com.meituan.msi.provider.SharedPreferencesProvider;
import com.meituan.msi.view.NativeLifecycleInterceptorManager;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A container's entry to MSI: it takes a call by name as the container sends it, finds the API
 * that serves it (the ServiceLoader table), runs it through the interceptors (route, arguments,
 * permissions) and answers through the callback, or, for a sync call, returns the answer.
 * Component views (IMsiComponent) are made and updated through it too.
 */
public class ApiPortal {
    /**
     * Shared by every request of this portal; views get their own InnerContext that also carries
     * their view and page ids.
     */
    private final InnerContext innerContext;
    private final ApiCallManager apiCallManager;
    private final InnerLifeCycle innerLifeCycle;
    /**
     * One guard serves all calls of this portal; InnerContext.requestPermissions makes a separate
     * guard for each request.
     */
    private final MsiPermissionGuard permissionGuard = new MsiPermissionGuard();
    /** The component that made each view, by page id and view id. */
    private final Map<String, IMsiComponent<JsonObject>> viewComponents = new ConcurrentHashMap<>();
    /**
     * The API name each view was created under, kept under the same "pageId/viewId" key as
     * viewComponents, so updateView can repeat it.
     */
    private final Map<String, String> viewNames = new ConcurrentHashMap<>();

    private ApiPortal(Builder builder) {
        // The same instance goes to the call manager and to the lifecycle, so both work with one
        // set of native lifecycle interceptors.
        NativeLifecycleInterceptorManager nativeLifecycleInterceptorManager = new NativeLifecycleInterceptorManager();
        innerContext = new InnerContext(builder, builder.eventDispatcher, null, null);
        apiCallManager = new ApiCallManager(nativeLifecycleInterceptorManager, null);
        // Event modules send their events through the portal-level dispatcher, which carries no
        // view or page id.
        ApiEventManager apiEventManager = new ApiEventManager(innerContext.getDispatcher(),
                new MsiContext(null, StringRequestParser.createRequest(innerContext, null), null));
        innerLifeCycle = new InnerLifeCycle(apiCallManager, apiEventManager, nativeLifecycleInterceptorManager);
        // Loads and initializes the event modules now, handing them whatever context
        // ApiPortalGlobalEnv holds at this moment, which is null before its init.
        innerLifeCycle.onCreate();
    }

    /** The container's page came to the front: its APIs and event modules hear it. */
    public void onResume() {
        innerLifeCycle.onResume();
    }

    public void onPause() {
        innerLifeCycle.onPause();
    }

    /** The container goes: its APIs and event modules are released. */
    public void onDestroy() {
        innerLifeCycle.onDestroy();
    }

    /**
     * Runs the call on MSI's threads (the main thread or the serial thread where the API asks for
     * it); the answer comes through the callback.
     */
    public void asyncInvoke(StringRequestData requestData, ApiCallback<String> apiCallback) {
        ApiRequest<?> request = prepare(requestData, apiCallback);
        // A null request means parsing failed and prepare has already sent the error to the
        // callback, so nothing else is done.
        if (request == null) {
            return;
        }
        // The PriorityRunnable chooses the thread (main, serial or other) and runs the interceptor
        // chain there.
        new ConcurrentSupport.PriorityRunnable(request, null, apiCallManager, permissionGuard, null).dispatch();
    }

    /**
     * Runs the call on the caller's thread and returns its answer (JSON), or null when the API
     * answers later.
     */
    public String syncInvoke(StringRequestData requestData) {
        // A one-element array lets the anonymous callback store the answer, since captured locals
        // must be effectively final.
        final String[] answer = new String[1];
        SyncApiCallback callback = new SyncApiCallback() {
            @Override
            protected void onResult(String response) {
                answer[0] = response;
            }
        };
        ApiRequest<?> request = prepare(requestData, callback);
        if (request == null) {
            // Parsing failed: the slot holds whatever the callback received from prepare's error
            // response, or stays null.
            return answer[0];
        }
        try {
            // Unlike asyncInvoke, the chain runs right here on the caller's thread, so the
            // callback may already have filled the slot when proceed returns.
            BaseInterceptorChain.create(request, null, apiCallManager, permissionGuard).proceed(request);
        } catch (ApiException e) {
            // An API may have answered before throwing; the check keeps the callback from getting
            // a second, error answer.
            if (!callback.hasResponded()) {
                ApiResponse.notifyNegativeResult(callback, ApiResponse.negativeResponse(
                        request, e, ApiResponse.InvokeType.returnValue, MsiCommonErrorCode.fromException(e, 9992)));
            }
        }
        // Still null when the API defers its answer, because that answer arrives only after this
        // method has returned.
        return answer[0];
    }

    private ApiRequest<?> prepare(StringRequestData requestData, ApiCallback<String> apiCallback) {
        ApiRequest<?> request;
        try {
            request = StringRequestParser.parseRequest(requestData, apiCallback);
        } catch (ApiException e) {
            // No request exists yet, so the error response is built without one and reported as a
            // callback value.
            ApiResponse.notifyNegativeResult(apiCallback, ApiResponse.negativeResponse(
                    null, e.getErrorCode(), e.getErrorMessage(), null,
                    ApiResponse.InvokeType.callbackValue, MsiCommonErrorCode.innerError(9999)));
            return null;
        }
        // Binding the request to this portal lets the API reach the container's activity, files
        // and dispatcher; the callback is set again here so the request holds the one passed in.
        request.setContainerContext(innerContext);
        request.setApiCallback(apiCallback);
        return request;
    }

    /**
     * The view of the component registered under this name (the ServiceLoader table's
     * IMsiComponent entries) that takes these properties; its events go to the dispatcher, tagged
     * with the view and page ids. Null when no component takes it.
     */
    public View createView(String apiName, String viewId, String pageId, JSONObject props, IEventDispatcher dispatcher) {
        // Null properties become an empty Gson object; the others are converted from org.json to
        // Gson by re-parsing their JSON text.
        JsonObject params = toJson(props);
        // The components are looked up by API name again on every call.
        List<IMsiComponent> components = ServiceLoader.loadServices(IMsiComponent.class, apiName);
        for (IMsiComponent<JsonObject> component : components) {
            // The first component that accepts ends the search: if its createView returns null, no
            // later component is tried and nothing is remembered.
            if (component.canHandle(apiName, viewId, params)) {
                View view = component.createView(apiName, viewId, params, viewContext(dispatcher, viewId, pageId));
                if (view != null) {
                    // For page "p1" and view "v2" the key is "p1/v2"; creating a view again under
                    // the same ids replaces the earlier entry.
                    viewComponents.put(pageId + "/" + viewId, component);
                    viewNames.put(pageId + "/" + viewId, apiName);
                }
                return view;
            }
        }
        ApiLog.log("no component for " + apiName);
        return null;
    }

    /**
     * Hands changed properties to the component that made the view, under the same view id.
     */
    public void updateView(View view, String viewId, String pageId, JSONObject props) {
        IMsiComponent<JsonObject> component = viewComponents.get(pageId + "/" + viewId);
        // A view that was never created, or whose creation returned null, has no entry, so its
        // update is ignored.
        if (component == null || view == null) {
            return;
        }
        // An update calls the component's createView again with the stored name and the same view
        // id; its events go through the portal's own event dispatcher, not the one given to
        // createView.
        component.createView(viewNames.get(pageId + "/" + viewId), viewId, toJson(props), viewContext(innerContext.eventDispatcher, viewId, pageId));
    }

    private MsiContext viewContext(IEventDispatcher dispatcher, String viewId, String pageId) {
        // A fresh InnerContext with the view and page ids makes its DispatcherWrapper tag the
        // view's events with them.
        ApiRequest<?> request = StringRequestParser.createRequest(
                new InnerContext(innerContext.builder, dispatcher, viewId, pageId), null);
        return new MsiContext(null, request, null);
    }

    private static JsonObject toJson(JSONObject props) {
        return props == null ? new JsonObject() : JsonParser.parseString(props.toString()).getAsJsonObject();
    }

    /**
     * Every setting is optional; an unset one stays null, and InnerContext then starts no
     * activity, refuses permission requests and passes no container info to the reporter.
     */
    public static class Builder {
        private IContainerInfoContext containerContext;
        private IActivityContext activityContext;
        private IEventDispatcher eventDispatcher;
        private ContainerFileProvider fileProvider;

        public Builder setContainerContext(IContainerInfoContext containerContext) {
            this.containerContext = containerContext;
            return this;
        }

        public Builder setActivityContext(IActivityContext activityContext) {
            this.activityContext = activityContext;
            return this;
        }

        public Builder setEventDispatcher(IEventDispatcher eventDispatcher) {
            this.eventDispatcher = eventDispatcher;
            return this;
        }

        public Builder setFileProvider(ContainerFileProvider fileProvider) {
            this.fileProvider = fileProvider;
            return this;
        }

        public ApiPortal build() {
            return new ApiPortal(this);
        }
    }

    /**
     * The container as the portal's APIs see it: its activity, its info, its files, and the
     * dispatcher its events go out through.
     */
    public static class InnerContext implements IMsiContext {
        /** An activity started with a negative request code gives no result back. */
        private static final int REQUEST_CODE_FOR_RESULT = 0x4D53;
        /**
         * The builder is kept rather than copied, so InnerContext reads the activity, container
         * and file provider from it at each call, and a later setter call on the same builder is
         * seen.
         */
        private final Builder builder;
        private final IEventDispatcher eventDispatcher;
        private final IMsiDispatcher dispatcher;
        private final InnerApiReporter apiReporter;

        InnerContext(Builder builder, IEventDispatcher eventDispatcher, String viewId, String pageId) {
            this.builder = builder;
            this.eventDispatcher = eventDispatcher;
            // A null view id marks the portal-level context; a view context's wrapper also carries
            // the view and page ids.
            this.dispatcher = viewId == null
                    ? new DispatcherWrapper(eventDispatcher, this)
                    : new DispatcherWrapper(eventDispatcher, this, viewId, pageId);
            IContainerInfoContext info = builder.containerContext;
            // Container info is read once, when the context is made; without a container context
            // the reporter gets null.
            this.apiReporter = new InnerApiReporter(null, info == null ? null : info.getContainerInfo());
        }

        @Override
        public <T> void onSuccess(T data) {
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
        }

        @Override
        public void startActivity(Intent intent, IActivityResultCallBack callBack) {
            IActivityContext activityContext = builder.activityContext;
            // With no activity context nothing is started, and the result callback is never
            // called.
            if (activityContext != null) {
                activityContext.startActivityForResult(REQUEST_CODE_FOR_RESULT, intent, callBack);
            }
        }

        @Override
        public void requestPermissions(@NonNull String[] permissions, String permissionMessage, final IMsiPermissionCallback callback) {
            IActivityContext activityContext = builder.activityContext;
            // With no activity, the callback still gets an answer: no scope, the requested
            // permissions, empty grant results and a reason.
            if (activityContext == null || activityContext.getActivity() == null) {
                if (callback != null) {
                    callback.onPermissionResult(null, permissions, new int[0], "activity not found");
                }
                return;
            }
            new MsiPermissionGuard().requestPermissions(activityContext.getActivity(), permissions, "",
                    new MsiPermissionGuard.ICallback() {
                        @Override
                        public void onResult(String scopeName, @NonNull String[] permissions, int[] grantResults, String denyReason) {
                            // The guard's result is passed on unchanged, and only when a callback
                            // was given.
                            if (callback != null) {
                                callback.onPermissionResult(scopeName, permissions, grantResults, denyReason);
                            }
                        }
                    });
        }

        @Override
        public IPageContext getPageContext() {
            return null;
        }

        @Override
        public INavActivity getNavActivity() {
            return null;
        }

        @Override
        public IActivityContext getActivityContext() {
            return builder.activityContext;
        }

        @Override
        public IContainerInfoContext getContainerInfoContext() {
            return builder.containerContext;
        }

        @Override
        public ISchemaContext getSchemaContext() {
            // Each call returns a new schema context.
            return new InnerSchemaContext();
        }

        @Override
        public SharedPreferencesProvider getPreferencesProvider() {
            return null;
        }

        @Override
        public ContainerFileProvider getFileProvider() {
            return builder.fileProvider;
        }

        @Override
        public JsonObject getLaunchParams() {
            return null;
        }

        @Override
        public JsonObject getExtraParams() {
            return null;
        }

        @Override
        public IMsiDispatcher getDispatcher() {
            return dispatcher;
        }

        @Override
        public void sendEvent(String event, String data, Object extra) {
            // The event goes out through this context's dispatcher, so a view context's events
            // carry its view and page ids.
            dispatcher.sendSimpleEvent(event, data);
        }

        /**
         * The container sets no permission strategy here: each permission is asked for.
         */
        public PermissionStrategy getPermissionStrategy() {
            return null;
        }

        public IApiReporter getApiReporter() {
            return apiReporter;
        }
    }
}
