/*
 * Fills the DBUtils.DBTool role with no-ops: saves, status updates and deletes are discarded, and
 * both queries return an empty list, so no print job is stored or recovered through this class.
 * The private constructor leaves the static instance as the only one.
 */
package com.sankuai.erp.print.v2;

import com.sankuai.erp.core.bean.JobStatus;
import com.sankuai.erp.core.bean.PrintJob;
import com.sankuai.erp.core.utils.DBUtils;

import java.util.Collections;
import java.util.List;

class AndroidDBTool implements DBUtils.DBTool {
    static final AndroidDBTool instance = new AndroidDBTool();

    private AndroidDBTool() {
    }

    @Override
    public void updateJobStatus(String id, JobStatus status) {
    }

    @Override
    public List<String> getJobIds(String topic) {
        return Collections.emptyList();
    }

    @Override
    public void saveJob(PrintJob job) {
    }

    @Override
    public List<PrintJob> queryJobs(String key, int countOnce, int rowIndex) {
        return Collections.emptyList();
    }

    @Override
    public void deleteJob(long id) {
    }
}
