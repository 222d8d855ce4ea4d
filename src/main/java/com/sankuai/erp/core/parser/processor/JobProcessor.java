/*
 * A link in a chain of job processors: each one can point to a next processor, and process handles
 * a job and returns how much data it produced.
 */
package com.sankuai.erp.core.parser.processor;

import com.sankuai.erp.core.OnBuildListener;
import com.sankuai.erp.core.bean.PrintJobWrapper;
import com.sankuai.erp.core.driver.DriverRecords;

/**
 * 任务处理器定义
 */
public interface JobProcessor<T extends OnBuildListener> {

    boolean hasNext();

    JobProcessor<T> next();

    void addNextProcessor(JobProcessor<T> nextProcessor);

    /**
     * @return 此任务中产生的数据量。
     */
    int process(PrintJobWrapper printJobWrapper, DriverRecords driverRecords, T onBuildListener) throws Exception;
}
