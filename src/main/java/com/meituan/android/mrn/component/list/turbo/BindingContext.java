package com.meituan.android.mrn.component.list.turbo;

import com.facebook.react.bridge.Dynamic;

/**
 * What a row's template is bound against: the row's item data, read through one shared path
 * resolver.
 */
public class BindingContext {

  private final Dynamic data;
  private final ValueAccessorManager accessorManager;

  public BindingContext(Dynamic data, ValueAccessorManager accessorManager) {
    this.data = data;
    this.accessorManager = accessorManager;
  }

  public Dynamic getData() {
    return data;
  }

  public ValueAccessorManager getAccessorManager() {
    return accessorManager;
  }
}
