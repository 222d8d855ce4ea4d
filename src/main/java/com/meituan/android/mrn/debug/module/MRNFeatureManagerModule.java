/*
 * Lets JavaScript inspect and override registered feature configuration values. Keys and their
 * ValueStorage come from MRNFeatureConfigManager. Each key is turned into a map with its type,
 * description, the current value and every value slot, and values are sent as JSON strings. The
 * one exception is the DebugConfigHandler.CONTAINS_ALL_LIST object, which is sent as a fixed
 * marker string. setDebugValue reverses that encoding and writes the result into the debug
 * handler.
 */
package com.meituan.android.mrn.debug.module;

import android.support.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.mrn.config.MRNFeatureConfigManager;
import com.meituan.android.mrn.config.handler.CustomValueSlot;
import com.meituan.android.mrn.config.handler.DebugConfigHandler;
import com.meituan.android.mrn.config.handler.DebugValueSlot;
import com.meituan.android.mrn.config.handler.HornValueSlot;
import com.meituan.android.mrn.utils.ConversionUtil;
import com.meituan.android.mrn.utils.config.ValueSlot;
import com.meituan.android.mrn.utils.config.ValueStorage;

import java.util.List;

public class MRNFeatureManagerModule extends ReactContextBaseJavaModule {

  public MRNFeatureManagerModule(@NonNull ReactApplicationContext reactContext) {
    super(reactContext);
  }

  public static final String MODULE_NAME = "MRNFeatureManagerModule";

  @NonNull
  @Override
  public String getName() {
    return MODULE_NAME;
  }

  /**
   * 所有的注册情况
   */
  @ReactMethod
  public void getRegistrationInfo(Promise promise) {
    // Builds one entry per key returned by getKeys. A key whose storage lookup yields null
    // contributes a null entry.
    try {
      WritableArray writableArray = Arguments.createArray();
      for (String key : MRNFeatureConfigManager.instance.getKeys()) {
        writableArray.pushMap(getRegistrationInfoByKey(key));
      }
      promise.resolve(writableArray);
    } catch (Exception e) {
      promise.reject(e);
      e.printStackTrace();
    }
  }

  /**
   * Returns null when the key has no storage. The type is written as TypeToken's string form of
   * the storage's declared type.
   */
  private WritableMap getRegistrationInfoByKey(String key) {
    ValueStorage storage = MRNFeatureConfigManager.instance.getValueStorage(key);
    if (storage == null) {
      return null;
    }
    WritableMap writableMap = Arguments.createMap();
    writableMap.putString("key", key);
    writableMap.putString("type", TypeToken.get(storage.getType()).toString());
    writableMap.putString("description", storage.getDescription());
    Object object = storage.getValue();
    writableMap.putString("value", transformValue(object));
    writableMap.putArray("valueSlotList", getValueSlotList(storage.getValueSlots()));
    return writableMap;
  }

  /**
   * 根据 key 查询注册情况
   */
  @ReactMethod
  public void getRegistrationInfoByKey(String key, Promise promise) {
    // Resolves null for an unregistered key instead of rejecting.
    try {
      promise.resolve(getRegistrationInfoByKey(key));
    } catch (Exception e) {
      promise.reject(e);
      e.printStackTrace();
    }
  }

  /**
   * The marker string for the CONTAINS_ALL_LIST object, used in both directions so that object can
   * pass through JSON-only JavaScript.
   */
  public static final String CONTAINS_ALL_LIST_VALUE = "CONTAINS_ALL_LIST";

  private String transformValue(Object object) {
    // The check compares references, so only that exact object becomes the marker. An
    // equal-looking list is serialized to JSON as usual.
    if (object==DebugConfigHandler.CONTAINS_ALL_LIST) {
      return CONTAINS_ALL_LIST_VALUE;
    }
    return ConversionUtil.toJsonString(object);
  }

  /**
   * Keeps the storage's slot order, so JavaScript sees the slots in the same sequence.
   */
  private WritableArray getValueSlotList(List<ValueSlot> upgradeValueSlots) {
    WritableArray array = Arguments.createArray();
    for (ValueSlot upgradeValueSlot : upgradeValueSlots) {
      WritableMap map = Arguments.createMap();
      map.putString("type", getSlotType(upgradeValueSlot));
      map.putBoolean("existsValue", upgradeValueSlot.existsValue());
      map.putString("value", transformValue(upgradeValueSlot.getValue()));
      array.pushMap(map);
    }
    return array;
  }

  /**
   * Classes are tested in order: debug, horn, custom. Any other slot class reports "Unknown".
   */
  private String getSlotType(ValueSlot slot) {
    if (slot instanceof DebugValueSlot) {
      return "debug";
    } else if (slot instanceof HornValueSlot) {
      return "horn";
    } else if (slot instanceof CustomValueSlot) {
      return "custom";
    }
    return "Unknown";
  }

  @ReactMethod
  public void setDebugValue(String key, String value, Promise promise) {
    try {
      // A value equal to the marker becomes the CONTAINS_ALL_LIST object. Any other value is
      // parsed with Gson into the debug slot's declared type. Malformed JSON throws, and the catch
      // rejects the promise.
      DebugValueSlot upgradeValueSlot = MRNFeatureConfigManager.debugHandler.getValueSlot(key);
      Object ob;
      if (CONTAINS_ALL_LIST_VALUE.equals(value)) {
        ob = DebugConfigHandler.CONTAINS_ALL_LIST;
      } else {
        ob = ConversionUtil.getGson().fromJson(value, upgradeValueSlot.getType());
      }
      MRNFeatureConfigManager.debugHandler.setValue(key, ob);
      promise.resolve(true);
    } catch (Exception e) {
      promise.reject(e);
      e.printStackTrace();
    }
  }
}
