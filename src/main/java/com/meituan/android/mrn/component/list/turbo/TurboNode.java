package com.meituan.android.mrn.component.list.turbo;

import com.facebook.react.bridge.ReadableMap;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a list row's template as JS describes it: the component's module name, its raw props
 * (with the list's expressions such as "lif"/"lnotif") and its children; the root carries the
 * template's id.
 */
public class TurboNode {

  public String mTemplateId;
  public String mModuleName;
  public ReadableMap rawProps;
  public List<TurboNode> mChildren = new ArrayList<>();
}
