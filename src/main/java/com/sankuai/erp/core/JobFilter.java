/*
 * Job filter: accept true fails the job as FAULT, and the tag is logged.
 */
package com.sankuai.erp.core;

import com.sankuai.erp.core.bean.PrintJob;

public interface JobFilter {
    String getTag();
    boolean accept(PrintJob job);
}
