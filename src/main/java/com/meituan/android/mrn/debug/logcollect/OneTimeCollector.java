/*
 * Base for collectors whose work is collectOnce, which runs each time onDestroy does, after the
 * base class's own destroy handling.
 */
package com.meituan.android.mrn.debug.logcollect;

import android.content.Context;

import java.io.File;

public abstract class OneTimeCollector extends BaseLogCollector {

    public OneTimeCollector(final Context appContext, final File logDir) {
        super(appContext, logDir);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        collectOnce();
    }

    protected abstract void collectOnce();
}
