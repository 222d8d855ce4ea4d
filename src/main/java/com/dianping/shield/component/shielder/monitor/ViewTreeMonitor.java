/*
 * Drives the lifecycle of the per-page ViewDumper. Visible view changes schedule a dump.
 * Disappearing pauses the dumper, appearing resumes it, and GO_BACK removes the page's dumper.
 */
package com.dianping.shield.component.shielder.monitor;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.dianping.shield.component.shielder.dump.ViewDumperManager;
import com.dianping.shield.lifecycle.PageAppearType;
import com.dianping.shield.lifecycle.PageDisappearType;

public class ViewTreeMonitor extends BaseShieldMonitor {

    public ViewTreeMonitor(String pageName) {
        super(pageName);
    }

    @Override
    public void onPageDisappear(@NonNull PageDisappearType disappearType) {
        super.onPageDisappear(disappearType);
        // Pausing happens on every disappear type; GO_BACK also discards the dumper, so a later
        // getDumper for this page name works on a new one.
        ViewDumperManager.getDumper(pageName).setPaused(true);
        if (disappearType == PageDisappearType.GO_BACK) {
            ViewDumperManager.removeDumper(pageName);
        }
    }

    @Override
    protected void onViewChange(@NonNull ViewGroup pageView) {
        super.onViewChange(pageView);
        if (!pageVisible) {
            return;
        }
        // Dumping is only scheduled here, unlike the immediate dump the report monitors run before
        // reading getLastDump.
        ViewDumperManager.getDumper(pageName).scheduleDump(pageView);
    }

    @Override
    public void onPageAppear(@NonNull PageAppearType appearType) {
        super.onPageAppear(appearType);
        if (!TextUtils.isEmpty(pageName)) {
            ViewDumperManager.getDumper(pageName).setPaused(false);
        }
    }
}
