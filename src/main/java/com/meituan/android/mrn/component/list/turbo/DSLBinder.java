package com.meituan.android.mrn.component.list.turbo;

import com.facebook.react.bridge.Dynamic;

/**
 * Evaluates a template expression (a value path such as "item.title" or "tags[0]") against a row's
 * binding context.
 */
public class DSLBinder {

  public static Dynamic evaluate(BindingContext context, String expression) {
    if (context == null || expression == null || context.getData() == null) {
      return null;
    }
    return context.getAccessorManager().resolve(context.getData(), expression);
  }
}
