// Stand-in for the design library's resource-fetcher plugin: a generated table of remote images by resource name.
package com.meituan.roodesign.resfetcher.plugin;

import java.util.HashMap;
import java.util.List;

public interface RooResourceProvider {

    HashMap<String, List<RooResourceItem>> getPages();
}
