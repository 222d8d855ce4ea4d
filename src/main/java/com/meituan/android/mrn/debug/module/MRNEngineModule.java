/*
 * Exposes running React Native engines to JavaScript for debug tooling: listing and describing
 * them, destroying one or all, reading and setting the recycle timeout, switching a page to a
 * debug server, and querying or collecting JS engine memory. Engines are looked up by id through
 * MRNInstanceManager, or through DeveloperSettingsModule for the memory calls. The pool queue is
 * used only by the destroy-all call. Each method settles its Promise exactly once on the paths
 * shown, and a thrown exception becomes a rejection.
 */
package com.meituan.android.mrn.debug.module;

import android.text.TextUtils;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CatalystInstanceImpl;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.meituan.android.mrn.container.IMRNScene;
import com.meituan.android.mrn.debug.BundleDebugServerHostManager;
import com.meituan.android.mrn.engine.MRNInstance;
import com.meituan.android.mrn.engine.MRNInstanceHelper;
import com.meituan.android.mrn.engine.MRNInstanceManager;
import com.meituan.android.mrn.engine.MRNInstancePool;
import com.meituan.android.mrn.engine.MRNInstanceState;
import com.meituan.android.mrn.utils.Callback;
import com.meituan.android.mrn.utils.MRNSceneUtils;
import com.meituan.android.mrn.utils.UIThreadUtil;

import java.util.Collection;
import java.util.List;
import java.util.Queue;

/**
 * 服务 RN 引擎信息展示（debug 模式下的）
 */
public class MRNEngineModule extends ReactContextBaseJavaModule {
  /**
   * Returned by getName, so JavaScript finds this module under this name.
   */
  public static final String MODULE_NAME = "MRNEngineModule";

  public MRNEngineModule(ReactApplicationContext context) {
    super(context);
  }

  @Override
  public String getName() {
    return MODULE_NAME;
  }

  /**
   * 获取当前正在运行的 rn 引擎
   */
  @ReactMethod
  public void getRunningEngines(Promise promise) {
    try {
      WritableArray array = Arguments.createArray();
      // Null entries are skipped, so the resolved array holds one map per non-null running
      // instance.
      final Collection<MRNInstance> mrnInstances = MRNInstanceManager.getInstance().getRunningInstances();
      for (MRNInstance mrnInstance : mrnInstances) {
        if (mrnInstance == null) {
          continue;
        }
        array.pushMap(convertEngineInfoToWritableMap(mrnInstance));
      }
      promise.resolve(array);
    } catch (Exception e) {
      promise.reject(e);
      e.printStackTrace();
    }
  }

  /**
   * 销毁 RN 引擎
   */
  @ReactMethod
  public void destroyEngineById(String engineId, boolean force, Promise promise) {
    try {
      // Three outcomes: the unknown id rejects with MISSING, an engine in USED state without force
      // rejects with WRONG_OPERATION, and every other case destroys the engine and resolves true.
      final MRNInstance instance = MRNInstanceManager.getInstance().getInstanceById(engineId);
      if (instance == null) {
        promise.reject("MISSING", "未找到指定 id 的引擎");
      } else {
        // 正在使用中的引擎，非强制时不可销毁
        if (instance.state == MRNInstanceState.USED && !force) {
          promise.reject("WRONG_OPERATION", "引擎正在使用，不可销毁");
        } else {
          instance.destroy();
          promise.resolve(true);
        }
      }
    } catch (Exception e) {
      promise.reject(e);
      e.printStackTrace();
    }
  }

  /**
   * 销毁所有 RN 引擎
   */
  @ReactMethod
  public void destroyAllInstance(Promise promise) {
    try {
      // Works on the pool's queue rather than on the manager's running instances. A null or empty
      // queue resolves true without destroying anything.
      Queue<MRNInstance> instances = MRNInstancePool.getPool().getInstanceQueue();
      if (instances == null || instances.size() == 0) {
        promise.resolve(true);
        return;
      }

      for (MRNInstance mrnInstance : instances) {
        if (mrnInstance == null) {
          continue;
        }
        mrnInstance.destroy();
      }
      // 清除引用数据
      MRNInstancePool.getPool().getInstanceQueue().clear();
      promise.resolve(true);
    } catch (Exception e) {
      promise.reject(e);
      e.printStackTrace();
    }
  }

  /**
   * Builds the map for one engine. Bundle data comes from MRNBundleManagerModule, with an empty
   * map when that returns null. The nativeModules and loadedBundles arrays are added only when the
   * engine has a current React context.
   */
  private WritableMap convertEngineInfoToWritableMap(MRNInstance mrnInstance) {
    if (mrnInstance == null) {
      return null;
    }
    WritableMap map = Arguments.createMap();
    map.putString("id", mrnInstance.getEngineId());
    WritableMap bundleMap = MRNBundleManagerModule.convertBundleToWritableMap(mrnInstance.bundle);
    if (bundleMap == null) {
      bundleMap = Arguments.createMap();
    }
    // Fills a missing or null bundle name from currentBundleName, so the bundle entry has a name
    // even when conversion gave none.
    if (!bundleMap.hasKey("name") || bundleMap.getString("name") == null) {
      bundleMap.putString("name", mrnInstance.currentBundleName);
    }
    map.putMap("bundle", bundleMap);
    // An engine with no base bundle reports an empty string rather than null.
    map.putString("mrn_base_version", mrnInstance.baseBundle == null ? "" : mrnInstance.baseBundle.version);
    map.putString("currentBundleName", mrnInstance.currentBundleName);
    map.putString("currentModuleName", mrnInstance.currentModuleName);
    // The timestamps are sent as strings because WritableMap has no long setter, and a string
    // keeps every digit.
    map.putString("latestUsedTime", String.valueOf(mrnInstance.latestUsedTime));
    map.putString("fetchBridgeType", getBridgeType(mrnInstance));
    map.putString("startInitTime", String.valueOf(mrnInstance.startInitTime));
    map.putString("status", mrnInstance.state.name());
    map.putInt("referenceCount", mrnInstance.getReferenceCount());
    map.putBoolean("isDevSupportEnabled", mrnInstance.isDevSupportEnabled());
    // 获取 native modules 信息
    if (mrnInstance.getReactInstanceManager() != null && mrnInstance.getReactInstanceManager().getCurrentReactContext() != null) {
      // The cast assumes the concrete CatalystInstanceImpl. Any other implementation throws
      // ClassCastException, which the calling method's catch turns into a rejection.
      CatalystInstanceImpl catalystInstance = (CatalystInstanceImpl) mrnInstance.getReactInstanceManager().getCurrentReactContext().getCatalystInstance();

      Collection<NativeModule> modules = catalystInstance.getNativeModules();
      WritableArray modulesArray = Arguments.createArray();
      for (NativeModule module : modules) {
        modulesArray.pushString(module.getName());
      }
      map.putArray("nativeModules", modulesArray);

      List<String> loadedJS = catalystInstance.getLoadedJSList();
      // When the list is null or empty the loadedBundles key is left out entirely, so readers must
      // treat a missing key as no bundles.
      if (loadedJS != null && loadedJS.size() > 0) {
        WritableArray loadedJSArray = Arguments.createArray();
        for (String jsBundle : loadedJS) {
          loadedJSArray.pushString(jsBundle);
        }
        map.putArray("loadedBundles", loadedJSArray);
      }
    }
    return map;
  }

  /**
   * Codes 0 to 4 map to fixed labels. Any other code gives the Debug label when dev support is on,
   * and the generic label otherwise. For example, code 7 on an engine with dev support enabled
   * gives "Debug引擎".
   */
  private String getBridgeType(MRNInstance mrnInstance) {
    switch (mrnInstance.fetchBridgeType) {
      case 0:
        return "预初始化引擎";
      case 1:
        return "新引擎";
      case 2:
        return "复用引擎";
      case 3:
        return "业务预加载引擎";
      case 4:
        return "深度预加载引擎";
      default:
        if (mrnInstance.isDevSupportEnabled()) {
          return "Debug引擎";
        }
        return "其他";
    }
  }
  @ReactMethod
  public void getEngineInfoById(String engineId, Promise promise) {
    try {
      MRNInstance mrnInstance = MRNInstanceManager.getInstance().getInstanceById(engineId);
      if (mrnInstance == null) {
        promise.reject("NOT_FOUND", "引擎没有运行");
      } else {
        WritableMap map = convertEngineInfoToWritableMap(mrnInstance);
        promise.resolve(map);
      }
    } catch (Exception e) {
      promise.reject(e);
      e.printStackTrace();
    }
  }
  @ReactMethod
  public void setRecycleTimeOut(int timeOut, Promise promise){
    try {
      MRNInstance.setRecycleTimeOut(timeOut);
      promise.resolve(true);
    } catch (Throwable throwable) {
      promise.reject(throwable);
    }
  }

  @ReactMethod
  public void getRecycleTimeOut(Promise promise) {
    try {
      promise.resolve(MRNInstance.getRecycleTimeOut());
    } catch (Exception e) {
      promise.reject(e);
      e.printStackTrace();
    }
  }

  /**
   * 切换引擎至 debug 适配模式
   */
  @ReactMethod
  public void makeEngineDebuggable(String engineId, String sceneIndex, String debugServerHost, Promise promise) {
    // Checks run in order: empty host, unknown engine, missing scene. A non-numeric sceneIndex
    // makes parseInt throw NumberFormatException, which the outer catch rejects.
    try {
      if (TextUtils.isEmpty(debugServerHost)) {
        promise.reject("NOT_FOUND", "debugServerHost 为空");
        return;
      }
      MRNInstance mrnInstance = MRNInstanceManager.getInstance().getInstanceById(engineId);
      if (mrnInstance == null) {
        promise.reject("NOT_FOUND", "引擎没有运行");
        return;
      }
      IMRNScene scene = mrnInstance.getScene(Integer.parseInt(sceneIndex));
      if (scene == null) {
        promise.reject("NOT_FOUND", "指定的页面不存在");
        return;
      }
      BundleDebugServerHostManager manager = BundleDebugServerHostManager.instance;
      // The host is stored before the UI-thread work is posted. It stays set even if the switch to
      // debug mode later fails.
      manager.setDebugHttpHost(debugServerHost);
      // Need to interact with UI thread.
      UIThreadUtil.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          try {
            MRNSceneUtils.getSceneDelegate(scene).switchToDebugMode();
            promise.resolve(true);
          } catch (Throwable e) {
            promise.reject(e);
            e.printStackTrace();
          }
        }
      });

    } catch (Throwable throwable) {
      promise.reject(throwable);
      throwable.printStackTrace();
    }
  }

  /**
   * 获取 JS 引擎内存占用
   */
  @ReactMethod
  public void getJSEMemoryUsage(String engineId, Promise promise) {
    try {
      // A missing manager and a missing current context both reject with the same NOT_FOUND code,
      // so a caller cannot tell the two cases apart.
      ReactInstanceManager manager = DeveloperSettingsModule.getReactInstanceManager(engineId);
      if (manager == null) {
        promise.reject("NOT_FOUND", "引擎没有运行");
        return;
      }
      ReactContext context = manager.getCurrentReactContext();
      if (context == null) {
        promise.reject("NOT_FOUND", "引擎没有运行");
        return;
      }
      MRNInstanceHelper.getJSEMemoryUsage(context, new Callback<Long>() {
        @Override
        public void onSuccess(Long value) {
          // The Long is passed as a double because bridge numbers are doubles.
          promise.resolve(value.doubleValue());
        }

        @Override
        public void onFail(Throwable error) {
          promise.reject(error);
        }
      });
    } catch (Throwable throwable) {
      promise.reject(throwable);
      throwable.printStackTrace();
    }
  }

  /**
   * 触发垃圾回收
   */
  @ReactMethod
  public void jseGarbageCollect(String engineId, Promise promise) {
    try {
      // Same lookup and rejection rules as getJSEMemoryUsage. The callback's Long result is
      // resolved as a double.
      ReactInstanceManager manager = DeveloperSettingsModule.getReactInstanceManager(engineId);
      if (manager == null) {
        promise.reject("NOT_FOUND", "引擎没有运行");
        return;
      }
      ReactContext context = manager.getCurrentReactContext();
      if (context == null) {
        promise.reject("NOT_FOUND", "引擎没有运行");
        return;
      }
      MRNInstanceHelper.jseGarbageCollect(context, new Callback<Long>() {
        @Override
        public void onSuccess(Long value) {
          promise.resolve(value.doubleValue());
        }

        @Override
        public void onFail(Throwable error) {
          promise.reject(error);
        }
      });
    } catch (Throwable throwable) {
      promise.reject(throwable);
      throwable.printStackTrace();
    }
  }

}
