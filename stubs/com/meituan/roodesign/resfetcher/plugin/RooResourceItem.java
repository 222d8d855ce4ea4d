// Stand-in for the design library's resource-fetcher plugin: one remote image of a resource name (its url, size in pixels at the given density, and a flag the generated tables pass on).
package com.meituan.roodesign.resfetcher.plugin;

public class RooResourceItem {

    public final String name;
    public final String url;
    public final int width;
    public final int height;
    public final int density;
    public final boolean flag;

    public RooResourceItem(String name, String url, int width, int height, int density, boolean flag) {
        this.name = name;
        this.url = url;
        this.width = width;
        this.height = height;
        this.density = density;
        this.flag = flag;
    }
}
