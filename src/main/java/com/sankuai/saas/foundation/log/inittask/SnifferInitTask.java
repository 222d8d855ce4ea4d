/*
 * Starts Sniffer when the task runs, passing the application context and a new SnifferConfigImpl.
 * That config supplies the user id and, outside beta builds, the APK hash.
 */
package com.sankuai.saas.foundation.log.inittask;

import android.app.Application;

import com.meituan.android.aurora.AuroraAsyncTask;
import com.meituan.android.common.sniffer.Sniffer;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.log.internal.SnifferConfigImpl;

public class SnifferInitTask extends AuroraAsyncTask {

    public SnifferInitTask(String name) {
        super(name);
    }

    private void initSniffer() {
        Sniffer.init(
                SaContext.getContext(),
                new SnifferConfigImpl()
        );
    }

    @Override
    public void execute(final Application app) {
        initSniffer();
    }
}
