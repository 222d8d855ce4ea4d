/*
 * Runs as an Aurora async startup task that calls preInitInternal on the Sunmi scanner service
 * handed over by the activator.
 */
package com.sankuai.saas.foundation.pdascancode;

import android.app.Application;

import com.meituan.android.aurora.AuroraAsyncTask;
import com.sankuai.saas.foundation.pdascancode.pda.sunmi.SunmiScanCodeServiceImpl;

public class PDAScanInitTask extends AuroraAsyncTask {
    private SunmiScanCodeServiceImpl sunmiService;

    public PDAScanInitTask(String pId, SunmiScanCodeServiceImpl pSunmiService) {
        super(pId);
        this.sunmiService = pSunmiService;
    }

    @Override
    public void execute(Application pApplication) {
        // Throws NullPointerException if the task was built with a null service.
        this.sunmiService.preInitInternal();
    }
}
