/*
 * Caches one ViewDumper per page key in a static map. getDumper builds a dumper on first use.
 * removeDumper cancels its pending dump through reset and drops it, so the next getDumper for that
 * key builds a new one that reads the current ReportConfig values.
 */
package com.dianping.shield.component.shielder.dump;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class ViewDumperManager {
    private static final Map<String, ViewDumper> dumpers = new HashMap<>();

    public static ViewDumper getDumper(@NonNull String pageKey) {
        ViewDumper dumper = dumpers.get(pageKey);
        if (dumper == null) {
            dumper = new ViewDumper(pageKey);
            dumpers.put(pageKey, dumper);
        }
        return dumper;
    }

    public static void removeDumper(String pageKey) {
        ViewDumper dumper = dumpers.get(pageKey);
        if (dumper != null) {
            dumper.reset();
            dumpers.remove(pageKey);
        }
    }
}
