/*
 * Reads one child out of a JS value and wraps it in a fresh DynamicFromObject, so the result can
 * be read again by the next accessor. Nested maps and arrays stay as ReadableMap or ReadableArray.
 * Scalars come through the Java collections that toHashMap or toArrayList build.
 */
package com.meituan.android.mrn.component.list.turbo;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.DynamicFromObject;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;

/**
 * One step of a value path: a map's entry under the key, or an array's element at the key read as
 * an index. Null where there is none.
 */
class DynamicValueAccessor implements ValueAccessor<Dynamic> {

  private final String key;

  DynamicValueAccessor(String key) {
    this.key = key;
  }

  @Nullable
  @Override
  public Dynamic apply(@Nullable Dynamic obj) {
    // A missing or JS-null value yields null, so any later step also yields null.
    if (obj == null || obj.isNull()) {
      return null;
    }
    if (obj.getType() == ReadableType.Map) {
      ReadableMap map = obj.asMap();
      if (!map.hasKey(key)) {
        return null;
      }
      ReadableType type = map.getType(key);
      return new DynamicFromObject(type == ReadableType.Map ? map.getMap(key)
          : type == ReadableType.Array ? map.getArray(key) : map.toHashMap().get(key));
    }
    if (obj.getType() == ReadableType.Array) {
      ReadableArray array = obj.asArray();
      int index;
      try {
        // The key is trimmed first, so " 2" reads index 2, while "x" or "-1" yields null.
        index = Integer.parseInt(key.trim());
      } catch (NumberFormatException e) {
        return null;
      }
      if (index < 0 || index >= array.size()) {
        return null;
      }
      ReadableType type = array.getType(index);
      return new DynamicFromObject(type == ReadableType.Map ? array.getMap(index)
          : type == ReadableType.Array ? array.getArray(index) : array.toArrayList().get(index));
    }
    // Strings, numbers and booleans have no children.
    return null;
  }
}
