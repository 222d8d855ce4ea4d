package com.sankuai.meituan.mtlive.core;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the engine selectors of one module (vod): a subclass names its engine types, the
 * engine and player class of each, and how a business resolves to a type; engines are created
 * by class name, once per type, and initialised through MTLiveEngineEx.
 */
public abstract class EngineTypeSelector {
    private static final String TAG = "EngineTypeSelector";

    protected int txEngineType;
    protected int onePlayerEngineType;

    private final Map<Integer, ILiveEngine> engines = new HashMap<>();

    protected EngineTypeSelector() {
        initTypes();
    }

    protected void initTypes() {
        txEngineType = LiveConstants.TYPE_TX;
        onePlayerEngineType = LiveConstants.PROVIDER_MT;
    }

    protected abstract int resolveEngineType(String bizType, int currentType);

    protected abstract List<Integer> getEngineTypes();

    protected abstract String getModuleName();

    protected abstract Map<Integer, String> getEngineClasses();

    protected abstract Map<Integer, String> getPlayerClasses();

    public void initEngineForType(String bizType, int engineType, MTLiveEngineEx.InitialCallback callback) {
        ILiveEngine engine = getEngine(resolveEngineType(bizType, engineType));
        MTLiveEngineEx.getInstance().initEngine(engine, callback);
    }

    public boolean isEngineAvailable(String bizType) {
        ILiveEngine engine = getEngine(resolveEngineType(bizType, txEngineType));
        return MTLiveEngineEx.getInstance().isEngineReady(engine);
    }

    /**
     * True when the business resolves to another type than the given one and that type's engine
     * is there.
     */
    public boolean isBizEngineEnabled(String bizType, int engineType) {
        int type = resolveEngineType(bizType, engineType);
        return type != engineType && isEngineTypeEnabled(type);
    }

    public boolean isEngineTypeEnabled(int engineType) {
        List<Integer> types = getEngineTypes();
        return types != null && types.contains(engineType) && loadClass(getEngineClasses().get(engineType)) != null;
    }

    public String getPlayerEngineClass(String bizType) {
        return getPlayerClasses().get(resolveEngineType(bizType, txEngineType));
    }

    /**
     * An instance of the class, built with the context and business where it has such a
     * constructor (the players and preloads), else with the context, else plain; null when the
     * class is absent.
     */
    public Object createEngineInstance(Context context, String bizType, String className) {
        Class<?> clazz = loadClass(className);
        if (clazz == null) {
            return null;
        }
        try {
            try {
                Constructor<?> withBiz = clazz.getDeclaredConstructor(Context.class, String.class);
                withBiz.setAccessible(true);
                return withBiz.newInstance(context, bizType);
            } catch (NoSuchMethodException e) {
                // no business argument
            }
            try {
                Constructor<?> withContext = clazz.getDeclaredConstructor(Context.class);
                withContext.setAccessible(true);
                return withContext.newInstance(context);
            } catch (NoSuchMethodException e) {
                Constructor<?> plain = clazz.getDeclaredConstructor();
                plain.setAccessible(true);
                return plain.newInstance();
            }
        } catch (Exception e) {
            Log.e(TAG, getModuleName() + " createEngineInstance " + className + ": " + e);
            return null;
        }
    }

    /**
     * Loads the native libraries of the type's engine; false when one does not load or the type
     * has no such engine.
     */
    public boolean loadLibraries(int engineType) {
        ILiveEngine engine = getEngine(engineType);
        return engine instanceof DynLoaderLiveEngine && ((DynLoaderLiveEngine) engine).loadLibraries();
    }

    private synchronized ILiveEngine getEngine(int engineType) {
        ILiveEngine engine = engines.get(engineType);
        if (engine == null) {
            Object instance = createEngineInstance(MTLiveEngineEx.getInstance().getContext(), null,
                    getEngineClasses().get(engineType));
            if (instance instanceof ILiveEngine) {
                engine = (ILiveEngine) instance;
                engines.put(engineType, engine);
            }
        }
        return engine;
    }

    private static Class<?> loadClass(String className) {
        if (className == null) {
            return null;
        }
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
