/*
 * Assigns each template id and type string pair a stable int view type, cached per pair and never
 * equal to the three reserved defaults or any type already handed out. The tree-based overload
 * builds that type string with one ViewTypeStrCalculator kept per template id.
 */
package com.meituan.android.mrn.component.list.turbo;

import java.util.HashMap;
import java.util.HashSet;

public class ViewTypeRegistry {

  public static final int TYPE_DEFAULT = 0;
  public static final int TYPE_SECOND = 1;
  public static final int TYPE_THIRD = 2;

  private final HashMap<String, Integer> map = new HashMap<>();

  private final HashSet<Integer> reservedTypes = new HashSet<>();

  private final HashMap<String, ViewTypeStrCalculator> calculators = new HashMap<>();

  public ViewTypeRegistry() {
    reservedTypes.add(TYPE_DEFAULT);
    reservedTypes.add(TYPE_SECOND);
    reservedTypes.add(TYPE_THIRD);
  }

  public int getViewType(String tid, String value) {
    // Either input missing falls back to TYPE_DEFAULT.
    if (value == null || tid == null) {
      return 0;
    }

    // Length-prefixed tid, so ("ab","c") and ("a","bc") get distinct keys.
    String key = tid.length() + ":" + tid + value;
    Integer r = map.get(key);
    if (r != null) {
      return r;
    }

    Integer type = key.hashCode();
    StringBuilder builder = new StringBuilder(key);
    // on collision, prefix the current hash and rehash until the type is unique
    while (reservedTypes.contains(type)) {
      builder.insert(0, type);
      String modified = builder.toString();
      type = modified.hashCode();
    }

    // Recording the type reserves it, so no later key can land on it.
    reservedTypes.add(type);
    map.put(key, type);
    return type;
  }


  public int getViewType(BindingContext context, TurboNode root) {
    // The calculator is reused for the template id, so later roots with that id use the names it
    // collected first.
    ViewTypeStrCalculator calculator = calculators.get(root.mTemplateId);
    if (calculator == null) {
      calculator = new ViewTypeStrCalculator();
      calculators.put(root.mTemplateId, calculator);
    }

    String predsStr = calculator.buildTypeString(context, root);
    return getViewType(root.mTemplateId, predsStr);
  }
}
