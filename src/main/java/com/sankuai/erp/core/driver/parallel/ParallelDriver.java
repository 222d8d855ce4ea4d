/*
 * Assembles the parallel-port driver from a ParallelChannel, a ParallelTransmitter and a job
 * builder. Two HornUtil switches decide the monitor and the job processor. When monitoring is
 * switched off an EmptyMonitor is used, and isCheckDriverStatusTransmit turns false with it. The
 * job-failure hook is overridden to do nothing.
 */
package com.sankuai.erp.core.driver.parallel;

import com.sankuai.erp.core.AbstractDriverV2;
import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.bean.JobStatus;
import com.sankuai.erp.core.driver.CommonJobBuilder;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.Monitor;
import com.sankuai.erp.core.driver.ProcessorHandler;
import com.sankuai.erp.core.driver.comV2.wq.EmptyMonitor;
import com.sankuai.erp.core.driver.comV2.wq.TzxEscInstructionControlConverter;
import com.sankuai.erp.core.driver.networkV2.SyncChannelMonitorV2;
import com.sankuai.erp.core.parser.processor.JobProcessor;
import com.sankuai.erp.core.utils.HornUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

/**
 * parallel口打印驱动类
 * 
 */
public class ParallelDriver extends AbstractDriverV2<CommonJobBuilder, ParallelChannel, ParallelTransmitter, Monitor> {

  @Override
  protected Monitor createMonitor() {
    // The sync monitor polls the same channel this driver writes through, using the connection
    // parameters.
    return HornUtil.isParallelMonitorDisabled() ? new EmptyMonitor() : new SyncChannelMonitorV2<>(channel, this, parameter.getConnectionParameter());
  }

  @Override
  protected CommonJobBuilder createJobBuilder() {
    JobProcessor<CommonJobBuilder.OnCommonBuildListener> processor;
    // With the Tzx switch on, the processor uses a Tzx ESC control converter built from the print
    // type. Otherwise it is a simple processor over the instruction set.
    if (HornUtil.isTzxDriverEnabled()) {
      processor = ProcessorHandler.buildProcessorForInstructionSet(params.getInstructionSet(), null,
              new TzxEscInstructionControlConverter(params.getPrintType()));
    } else {
      processor = ProcessorHandler.buildSimpleProcessor(params.getInstructionSet());
    }
    return new CommonJobBuilder(records, processor);
  }

  public ParallelDriver(String puid, DriverParams params, DriverParameter parameter) {
    super(puid, params, parameter);
  }

  @Override
  public boolean isCheckDriverStatusTransmit() {
    // Returns false exactly when createMonitor chose the EmptyMonitor, so this flag follows the
    // monitor switch.
    return !(monitor instanceof EmptyMonitor);
  }

  /**
   * Overridden with an empty body, so a failed job triggers no disconnect action from this driver.
   */
  @Override
  protected void disconnectOnJobFailure(JobStatus jobStatus) {
    //任务失败时不做处理
  }

  @Override
  protected ParallelChannel createChannel() {
    return new ParallelChannel(puid, parameter.getFlowControlParameter(), configWrapper, parameter.getConnectionParameter(), params.getInstructionSet());
  }

  @Override
  protected ParallelTransmitter createTransmitter() {
    return new ParallelTransmitter(puid, records, parameter, jobBuilder, channel, params.getInstructionSet(), this, configWrapper, controller);
  }

  @Override
  public Logger getLogger() {
    // A logger is fetched from the factory on each call rather than held in a field.
    return LoggerFactory.getLogger("ParallelDriver");
  }

}
