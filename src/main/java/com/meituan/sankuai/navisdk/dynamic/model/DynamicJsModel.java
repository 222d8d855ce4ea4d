/*
 * Plain data holder for four strings: name, js, path and version.
 */
package com.meituan.sankuai.navisdk.dynamic.model;

import androidx.annotation.Keep;

@Keep
public class DynamicJsModel {
    public String name;
    public String js;
    public String path;
    public String version;
}
