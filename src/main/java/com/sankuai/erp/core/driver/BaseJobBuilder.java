/*
 * Holds a singly linked chain of JobProcessor nodes that subclasses run to turn a print job into
 * output delivered through a listener. Processors can be pushed at the head or appended at the
 * tail; build is the subclass entry point and uses the chain from its current head.
 */
package com.sankuai.erp.core.driver;

import com.sankuai.erp.core.OnBuildListener;
import com.sankuai.erp.core.bean.PrintJobWrapper;
import com.sankuai.erp.core.parser.processor.JobProcessor;

public abstract class BaseJobBuilder<T extends OnBuildListener> {

    protected final DriverRecords records;
    protected JobProcessor<T> processor;

    /**
     * 创建任务构造类
     *
     * @param processor 处理器，任务构造的执行者
     */
    public BaseJobBuilder(final DriverRecords records, final JobProcessor<T> processor) {
        this.records = records;
        this.processor = processor;
    }

    /**
     * The new processor becomes the head and links to the previous head; a null argument changes
     * nothing.
     */
    public void addProcessorFirst(JobProcessor<T> processor) {
        if (null == processor) {
            return;
        }

        processor.addNextProcessor(this.processor);
        this.processor = processor;
    }

    /**
     * Walks next() links to the tail and appends there; an empty chain simply takes the processor
     * as its head.
     */
    public void addProcessorLast(JobProcessor<T> processor) {
        if (null == processor) {
            return;
        }

        if (null == this.processor) {
            this.processor = processor;
            return;
        }

        JobProcessor node = this.processor;
        while (node.hasNext()) {
            node = node.next();
        }

        node.addNextProcessor(processor);
    }

    /**
     * 构造任务，解析JobData
     *
     * @param job      任务
     * @param listener 任务数据回调
     * @throws Exception 执行异常
     */
    public abstract int build(final PrintJobWrapper job, final T listener) throws Exception;
}
