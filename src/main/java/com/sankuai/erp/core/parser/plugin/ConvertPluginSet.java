/*
 * Holds three ordered plugin lists for the converter pipeline: print plugins run on print receipt
 * data, and calculate and post-calculate plugins run on calculated data. Adders ignore null and
 * return this for chaining, and merge appends another set's plugins after this set's own, keeping
 * their order.
 */
package com.sankuai.erp.core.parser.plugin;

import com.sankuai.erp.core.bean.CalculateElement;
import com.sankuai.erp.core.bean.CalculateReceiptData;
import com.sankuai.erp.core.bean.PrintElement;
import com.sankuai.erp.core.bean.PrintReceiptData;
import com.sankuai.erp.core.utils.CollectionsUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConvertPluginSet<P extends PrintElement, C extends CalculateElement> {

    private final List<ConverterPlugin<PrintReceiptData<P>>> printPlugins;
    private final List<ConverterPlugin<CalculateReceiptData<C>>> calculatePlugins;
    private final List<ConverterPlugin<CalculateReceiptData<C>>> postCalculatePlugins;

    public ConvertPluginSet() {
        printPlugins = new ArrayList<>();
        calculatePlugins = new ArrayList<>();
        postCalculatePlugins = new ArrayList<>();
    }

    /**
     * Mutates and returns this set rather than a new one; the argument is not changed, and null
     * changes nothing.
     */
    public ConvertPluginSet<P, C> merge(ConvertPluginSet<P, C> pluginSet) {
        if (pluginSet == null) {
            return this;
        }
        printPlugins.addAll(pluginSet.printPlugins);
        calculatePlugins.addAll(pluginSet.calculatePlugins);
        postCalculatePlugins.addAll(pluginSet.postCalculatePlugins);
        return this;
    }


    /**
     * Returns the live internal list when non-empty, so a caller's changes affect this set;
     * otherwise it returns an immutable empty list.
     */
    public List<ConverterPlugin<CalculateReceiptData<C>>> getPostCalculatePlugins() {
        if (CollectionsUtil.isEmpty(postCalculatePlugins)) {
            return Collections.emptyList();
        }
        return postCalculatePlugins;
    }

    /**
     * Same rule as getPostCalculatePlugins: the live list, or an immutable empty list.
     */
    public List<ConverterPlugin<PrintReceiptData<P>>> getPrintPlugins() {
        if (CollectionsUtil.isEmpty(printPlugins)) {
            return Collections.emptyList();
        }
        return printPlugins;
    }

    public List<ConverterPlugin<CalculateReceiptData<C>>> getCalculatePlugins() {
        if (CollectionsUtil.isEmpty(calculatePlugins)) {
            return Collections.emptyList();
        }
        return calculatePlugins;
    }


    /**
     * Null plugins are dropped rather than stored, so the lists never receive a null entry through
     * these adders.
     */
    public ConvertPluginSet<P, C> addPostCalculatePlugin(ConverterPlugin<CalculateReceiptData<C>> pluginSet) {
        if (pluginSet == null) {
            return this;
        }
        postCalculatePlugins.add(pluginSet);
        return this;
    }

    public ConvertPluginSet<P, C> addPrintPlugin(ConverterPlugin<PrintReceiptData<P>> plugin) {
        if (plugin == null) {
            return this;
        }
        printPlugins.add(plugin);
        return this;
    }

    public ConvertPluginSet<P, C> addCalculatePlugin(ConverterPlugin<CalculateReceiptData<C>> calculatePlugin) {
        if (calculatePlugin == null) {
            return this;
        }
        calculatePlugins.add(calculatePlugin);
        return this;
    }
}
