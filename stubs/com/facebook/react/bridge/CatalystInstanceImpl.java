// Stand-in for the React Native bridge: keeps the registered native modules; calls to JS modules are
// handed to callFunction as the bridge hands them to the JS engine, and go no further, as there is none.
package com.facebook.react.bridge;

import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.bridge.queue.ReactQueueConfigurationImpl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps native modules by name, in registration order, and hands out one cached proxy per JS
 * module interface. A call on a proxy's interface method goes to callFunction with the interface's
 * simple name, the method name and the arguments as a NativeArray. Proxy calls of hashCode and
 * equals use the proxy's identity, and any other Object method returns a fixed description.
 * destroy runs once, notifying each module and then clearing the context holder and the queues.
 */
public class CatalystInstanceImpl implements CatalystInstance {

    private final ReactQueueConfiguration mQueueConfiguration;
    private final Map<String, NativeModule> mModulesByName = new LinkedHashMap<>();
    private final Map<Class<?>, JavaScriptModule> mJSModules = new HashMap<>();
    private final JavaScriptContextHolder mJavaScriptContextHolder = new JavaScriptContextHolder(0);
    private volatile boolean mDestroyed;

    public CatalystInstanceImpl() {
        this(ReactQueueConfigurationImpl.create());
    }

    public CatalystInstanceImpl(ReactQueueConfiguration queueConfiguration) {
        mQueueConfiguration = queueConfiguration;
    }

    /** Registers a module; a later module of the same name replaces the earlier one. */
    public synchronized void registerNativeModule(NativeModule module) {
        mModulesByName.put(module.getName(), module);
    }

    /** Calls initialize() on every registered module. */
    public void initializeNativeModules() {
        for (NativeModule module : getNativeModules()) {
            module.initialize();
        }
    }

    @Override
    public ReactQueueConfiguration getReactQueueConfiguration() {
        return mQueueConfiguration;
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        JavaScriptModule module = mJSModules.get(jsInterface);
        if (module == null) {
            module = (JavaScriptModule) Proxy.newProxyInstance(jsInterface.getClassLoader(),
                    new Class[]{jsInterface}, new JSModuleInvocationHandler(jsInterface));
            mJSModules.put(jsInterface, module);
        }
        return (T) module;
    }

    @Override
    public synchronized <T extends NativeModule> boolean hasNativeModule(Class<T> nativeModuleInterface) {
        return findNativeModule(nativeModuleInterface) != null;
    }

    @Override
    public synchronized <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        return findNativeModule(nativeModuleInterface);
    }

    private <T extends NativeModule> T findNativeModule(Class<T> type) {
        for (NativeModule module : mModulesByName.values()) {
            if (type.isInstance(module)) {
                return type.cast(module);
            }
        }
        return null;
    }

    @Override
    public synchronized NativeModule getNativeModule(String moduleName) {
        return mModulesByName.get(moduleName);
    }

    @Override
    public synchronized Collection<NativeModule> getNativeModules() {
        return new ArrayList<>(mModulesByName.values());
    }

    /** The JS files the instance has loaded: none, as no JS engine runs here. */
    public List<String> getLoadedJSList() {
        return new ArrayList<>();
    }

    @Override
    public JavaScriptContextHolder getJavaScriptContextHolder() {
        return mJavaScriptContextHolder;
    }

    @Override
    public boolean isDestroyed() {
        return mDestroyed;
    }

    @Override
    public void destroy() {
        if (mDestroyed) {
            return;
        }
        mDestroyed = true;
        for (NativeModule module : getNativeModules()) {
            module.onCatalystInstanceDestroy();
        }
        mJavaScriptContextHolder.clear();
        mQueueConfiguration.destroy();
    }

    /** A call of a JS module's method, its arguments converted as the bridge converts them: no JS engine takes it. */
    public void callFunction(String module, String method, NativeArray arguments) {
    }

    private final class JSModuleInvocationHandler implements InvocationHandler {
        private final Class<?> mInterface;

        JSModuleInvocationHandler(Class<?> jsInterface) {
            mInterface = jsInterface;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    case "equals":
                        return proxy == args[0];
                    default:
                        return mInterface.getSimpleName() + "(JS module, no JS runtime)";
                }
            }
            callFunction(mInterface.getSimpleName(), method.getName(), Arguments.makeNativeArray(args));
            return null;
        }
    }
}
