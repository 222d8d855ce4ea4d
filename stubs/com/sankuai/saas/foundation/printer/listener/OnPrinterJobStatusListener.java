// Stand-in for the printer SDK's print job status callback: told the job id and its new status.
package com.sankuai.saas.foundation.printer.listener;

public interface OnPrinterJobStatusListener {

    void onJobStatusChange(String jobId, int status);
}
