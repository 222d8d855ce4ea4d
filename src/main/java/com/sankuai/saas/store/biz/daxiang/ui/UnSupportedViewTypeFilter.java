/*
 * Holds the message view types treated as supported for one instance. They are read at
 * construction from a remote config key holding a JSON array of integers. A built-in default list
 * is used when that config is absent, cannot be parsed or yields no integers.
 */
package com.sankuai.saas.store.biz.daxiang.ui;

import com.alibaba.fastjson.JSONArray;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.common.util.parser.JsonParser;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnSupportedViewTypeFilter {
    /**
     * Shared by every instance and copied into each one's own list, so instances never share list
     * storage.
     */
    private static List<Integer> defaultViewTypes = new ArrayList<>();
    private List<Integer> supportedViewTypes = new ArrayList<>();

    // used when no remote configuration is available
    static {
        defaultViewTypes.add(1);
        defaultViewTypes.add(2);
        defaultViewTypes.add(3);
        defaultViewTypes.add(4);
        defaultViewTypes.add(8);
        defaultViewTypes.add(14);
        defaultViewTypes.add(11);
        defaultViewTypes.add(12);
        defaultViewTypes.add(9);
        defaultViewTypes.add(19);
        defaultViewTypes.add(17);
    }

    /**
     * The remote config is read once here, so later config changes reach only newly created
     * instances.
     */
    public UnSupportedViewTypeFilter() {
        List<Integer> remoteViewTypes = loadRemoteViewTypes();
        if (!CollectionUtils.isEmpty(remoteViewTypes)) {
            supportedViewTypes.addAll(remoteViewTypes);
        } else {
            supportedViewTypes.addAll(defaultViewTypes);
        }
    }

    private List<Integer> loadRemoteViewTypes() {
        HornService hornService = BundlePlatform.getService(HornService.class);
        String config = hornService.getString("daxiang_supported_view_type", null);
        if (config == null) {
            return Collections.emptyList();
        }
        JSONArray array = JsonParser.parseJsonArray(config);
        if (array == null) {
            return Collections.emptyList();
        }
        List<Integer> types = new ArrayList<>();
        // Only entries parsed as Integer are kept. For example, [1, "2", 3.5] yields just [1], and
        // a number too large for an int is dropped as well.
        for (Object obj : array) {
            if (obj instanceof Integer) {
                types.add((Integer) obj);
            }
        }
        return types;
    }

    /**
     * Returns the instance's own mutable list rather than a copy, so changes made by a caller
     * affect this filter.
     */
    public List<Integer> getSupportedViewTypes() {
        return supportedViewTypes;
    }
}
