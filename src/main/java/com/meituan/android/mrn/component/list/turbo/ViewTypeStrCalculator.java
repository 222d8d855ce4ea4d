/*
 * Builds a JSON-like string recording, for each lif or lnotif expression found in
 * MRNListExpression nodes of a template tree, whether it evaluates truthy against a binding
 * context, e.g. {"a":true,"b":false}. Names are collected once by a depth-first walk and reused on
 * every later call, so equal outcomes give equal strings.
 */
package com.meituan.android.mrn.component.list.turbo;

import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import rx.functions.Func1;

public class ViewTypeStrCalculator {

  /**
   * Null until the first buildTypeString call; then fixed, even if a different root is passed
   * later.
   */
  List<String> names;

  private List<String> collectNames(TurboNode root) {
    final List<String> names = new ArrayList<>();

    visit(root, new Func1<String, Void>() {
      @Override
      public Void call(String name) {
        names.add(name);
        return null;
      }
    });

    return names;
  }

  private static boolean isTruthy(Object v) {
    if (v == null) {
      return false;
    }
    
    // Maps and arrays count as true even when empty; strings need at least one character and
    // numbers must be nonzero.
    if (v instanceof Map) {
      return true;
    }
    if (v instanceof Collection) {
      return true;
    }
    if (v instanceof ReadableArray) {
      return true;
    }
    if (v instanceof ReadableMap) {
      return true;
    }
    if (v instanceof String) {
      return ((String) v).length() > 0;
    }
    if (v instanceof Number) {
      return ((Number) v).doubleValue() != 0d;
    }
    if (v instanceof Boolean) {
      return (Boolean) v;
    }

    return false;
  }
  private void visit(TurboNode node, Func1<String, Void> callback) {
    if ("MRNListExpression".equals(node.mModuleName)) {
      ReadableMap props = node.rawProps;
      if (props != null) {
        // lif is taken when both keys exist; an expression node with neither key ends the walk
        // there, skipping its children, while a node without props still descends.
        if (props.hasKey("lif")) {
          String v = props.getString("lif");
          callback.call(v);
        } else if (props.hasKey("lnotif")) {
          String v = props.getString("lnotif");
          callback.call(v);
        } else {
          return;
        }
      }
    }

    List<TurboNode> children = node.mChildren;
    if (children == null || children.size() == 0) {
      return;
    }

    for (int i = 0, l = children.size(); i < l; i ++) {
      TurboNode child = children.get(i);
      visit(child, callback);
    }
  }

  public String buildTypeString(BindingContext context, TurboNode root) {
    if (names == null) {
      names = collectNames(root);
    }
    StringBuilder builder = new StringBuilder();
    boolean start = true;
    builder.append("{");
    for (String name: names) {
      if (start) {
        start = false;
      } else {
        builder.append(",");
      }
      // Names are appended without escaping, in collection order, and a name seen twice appears
      // twice.
      Dynamic dynamic = DSLBinder.evaluate(context, name);
      Object result = ValueAccessorManager.getValue(dynamic);
      boolean flag = isTruthy(result);

      builder.append("\"")
              .append(name)
              .append("\":")
              .append(flag ? "true" : "false");
    }
    builder.append("}");
    return builder.toString();
  }

}
