/*
 * Parses dotted and bracketed paths such as "a.b[0]" into DynamicValueAccessor steps, caching each
 * parsed list per path, and resolve walks a Dynamic through those steps in order. getValue
 * separately turns a Dynamic into a plain Java value chosen by its reported type.
 */
package com.meituan.android.mrn.component.list.turbo;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.ReadableType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ValueAccessorManager {

  private static final int STATE_START = 0; // nothing read yet
  private static final int STATE_AFTER_DOT = 1;  // after '.'
  private static final int STATE_IN_NAME = 2; // inside a plain name
  private static final int STATE_AFTER_OPEN_BRACKET = 3; // after '['
  private static final int STATE_AFTER_CLOSE_BRACKET = 4; // after ']'
  private static final int STATE_IN_BRACKET = 5; // inside '[...'

  /**
   * A path that failed to parse is never stored, so each later call re-parses it and throws again.
   */
  private final ConcurrentHashMap<String, List<DynamicValueAccessor>> map = new ConcurrentHashMap<>();


  /**
   * Splits a path such as "a.b[c]" into accessors; results are cached per path.
   */
  private List<DynamicValueAccessor> getAccessors(@NonNull String path) {
    List<DynamicValueAccessor> res = map.get(path);
    if (res != null) {
      return res;
    }
    res = new ArrayList<>();
    int state = STATE_START;
    int start = -1;
    int i = 0;
    // Trace for "a.b[c]": 'a' opens a name at 0, '.' emits "a", 'b' opens a name at 2, '[' emits
    // "b", 'c' opens a bracket key at 4, ']' emits "c", giving keys a, b, c.
    while (i < path.length()) {
      int c = path.codePointAt(i);

      switch (c) {
        case '.':
          // A dot after another dot or inside brackets is rejected, so "a..b" throws.
          if (state == STATE_START || state == STATE_AFTER_CLOSE_BRACKET) {
            // do nothing
          } else if (state == STATE_IN_NAME) {
            String key = path.substring(start, i);
            res.add(new DynamicValueAccessor(key));
          } else {
            throw new IllegalStateException("input '.' at state " + state);
          }
          state = STATE_AFTER_DOT;
          break;
        case '[':
          if (state == STATE_START || state == STATE_AFTER_CLOSE_BRACKET) {
            // do nothing
          } else if (state == STATE_IN_NAME) {
            String key = path.substring(start, i);
            res.add(new DynamicValueAccessor(key));
          } else {
            throw new IllegalStateException("input '[' at state " + state);
          }
          state = STATE_AFTER_OPEN_BRACKET;
          break;
        case ']':
          // Bracket contents are kept literally, so "[0]" yields key "0"; an empty "[]" throws
          // because ']' arrives right after '['.
          if (state == STATE_IN_BRACKET) {
            String key = path.substring(start, i);
            res.add(new DynamicValueAccessor(key));
          } else {
            throw new IllegalStateException("input ']' at state " + state);
          }
          state = STATE_AFTER_CLOSE_BRACKET;
          break;
        default:
          if (state == STATE_START || state == STATE_AFTER_DOT) {
            start = i;
            state = STATE_IN_NAME;
          } else if (state == STATE_IN_NAME) {
            // do nothing
          } else if (state == STATE_AFTER_OPEN_BRACKET) {
            start = i;
            state = STATE_IN_BRACKET;
          } else if (state == STATE_IN_BRACKET) {
            // do nothing
          } else if (state == STATE_AFTER_CLOSE_BRACKET) {
            StringBuilder builder = new StringBuilder();
            builder.appendCodePoint(c);
            String msg = builder.toString();
            throw new IllegalStateException("input '" + msg + "' at state " + state);
          }
          break;
      }

      i++;
    }

    // A trailing name has no closing character, so it is emitted here; an empty path gives an
    // empty list.
    if (state == STATE_IN_NAME) {
      String key = path.substring(start, path.length());
      res.add(new DynamicValueAccessor(key));
    }

    map.put(path, res);
    return res;
  }

  public static Object getValue(Dynamic dynamic) {
    ReadableType type = ReadableType.Null;
    // If reading the type throws, the value is treated as null and getValue returns null.
    try {
      type = dynamic.getType();
    } catch (Exception e) {

    }
    switch (type) {
      case Array:
        return dynamic.asArray();
      case Boolean:
        return dynamic.asBoolean();
      case Map:
        return dynamic.asMap();
      case Null:
        return null;
      case Number:
        double v =  dynamic.asDouble();
        // Integral numbers come back as Integer: 3.0 gives 3, while 2.5 or 1e10, which does not
        // fit an int, stays Double.
        if (v == (int) v) {
          return (int)v;
        }
        return v;
      case String:
        return dynamic.asString();
    }
    throw new IllegalStateException("unknown type " + dynamic.getType());
  }

  public Dynamic resolve(Dynamic dynamic, String jsonPath) {
    List<DynamicValueAccessor> accessors = getAccessors(jsonPath);
    Dynamic res = dynamic;
    for (DynamicValueAccessor accessor : accessors) {
      // Once a step yields null the walk stops and null is returned; with no steps the input comes
      // back unchanged.
      if (res == null) {
        break;
      }
      res = accessor.apply(res);
    }

    return res;
  }
}
