/*
 * Driver that wires a SunmiChannel, a default processor chain, a SunmiTransmitter and a
 * SunmiDiagnosis into the shared AbstractDriver pipeline. Its monitor subscribes to SunmiService
 * status changes, forwards each status to the driver and calls connect() again after a DISCONNECT.
 * notifyJobStatus rewrites a job's reported status according to the current DriverStatus before
 * passing it up, and notifyJobStatusOriginal lets callers skip that rewrite.
 */
package com.sankuai.erp.print.v2;

import com.sankuai.diagnosis.support.Diagnosticable;
import com.sankuai.erp.core.AbstractDriver;
import com.sankuai.erp.core.bean.DriverInstructionSet;
import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.bean.JobStatus;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.driver.CommonJobBuilder;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.Monitor;
import com.sankuai.erp.core.driver.ProcessorHandler;
import com.sankuai.erp.core.driver.Transmitter;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

/**
 * @class: com.sankuai.erp.print.v2.SunmiDriver
 */
public class SunmiDriver extends AbstractDriver<CommonJobBuilder> {

    private static final Logger logger = LoggerFactory.getLogger("SunmiDriver");
    @Override
    public Logger getLogger() {
        return logger;
    }

    public SunmiDriver(String uuid, DriverParams params, DriverParameter parameter, DriverType driverType, DriverInstructionSet instructionSet) {
        super(uuid, params, parameter, driverType, instructionSet);
    }

    @Override
    protected Channel getChannel() {
        return new SunmiChannel();
    }

    @Override
    protected CommonJobBuilder getBuilder() {
        return new CommonJobBuilder(mDriverRecords,
                ProcessorHandler.buildDefaultProcessorChain(mDriverInstructionSet));
    }

    @Override
    protected Transmitter getTransmitter() {
        return new SunmiTransmitter<>(mPuid, mDriverRecords, mParameter, mQueue, mBuilder, mChannel, this,
                mDriverConfigWrapper);
    }

    @Override
    public boolean isCheckDriverStatusTransmit() {
        // Checked mode applies except on models that SunmiService reports as 58mm; notifyJobStatus
        // chooses its rules from this value.
        return !SunmiService.isSunmi58mmModel();
    }

    /**
     * Empty override, so job results do not feed back into the driver status through this hook.
     */
    @Override
    protected void jobToDriverStatus(JobStatus job) {
    }

 @Override
    public Diagnosticable getDiagnosticable() {
        return new SunmiDiagnosis(this);
    }

 @Override
 protected Monitor getMonitor() {
  return new Monitor() {
   // A single listener instance is kept so that release removes exactly the listener start added.
   final SunmiService.OnPrinterStatusListener statusListener = new SunmiService.OnPrinterStatusListener() {
    @Override
    public void onStatusChanged(DriverStatus status) {
     notifyDriverStatus(status);
     if (DriverStatus.DISCONNECT == status) {
      // Each DISCONNECT report triggers a new connect attempt.
      connect();
     }
    }
   };

   @Override
   public void release() {
    SunmiService.removeStatusListener(statusListener);
   }

   @Override
   public void start() {
    SunmiService.addStatusListener(statusListener);
   }
  };
 }


 public synchronized void notifyJobStatusOriginal(String jobId, final JobStatus status,
       final boolean needOriginalStatus) {
  logger.info("notifyJobStatus:jobId=" + jobId + " status=" + status.getStatus() + " needOriginalStatus" +
         "=" + needOriginalStatus);
  // True sends the raw status straight to super, bypassing the rewrite in notifyJobStatus below.
  if (needOriginalStatus) {
   super.notifyJobStatus(jobId, status);
  } else {
   notifyJobStatus(jobId, status);
  }
 }


 //结合DriverStatus和 JobStatus判断真正 JobStatus
 @Override
 public synchronized void notifyJobStatus(String jobId, JobStatus status) {
  // Examples: in checked mode, any non-OK driver status with job DONE becomes TIMEOUT, and driver
  // OK with TIMEOUT becomes DONE, while OK with FAULT stays FAULT; unchecked mode turns TIMEOUT
  // into DONE only when the driver is OK.
  JobStatus finalStatus = status;


  //逻辑判断：
  if (isCheckDriverStatusTransmit()) {
   //1.如果 DriverStatus 不是 OK,强制替换为 JobStatus= TIMEOUT
   //2.如果 JobStatus== TIMEOUT  但是 DriverStatus==OK,强制替换为 DONE
   if (DriverStatus.OK != getStatus()) {
    finalStatus = JobStatus.TIMEOUT;
    logger.info("notifyJobStatus:case 1 - DriverStatus is not Ok!  status ==> JobStatus.TIMEOUT");
   } else if (JobStatus.TIMEOUT == status) {
    finalStatus = JobStatus.DONE;
    logger.info("notifyJobStatus:case 2 - status == JobStatus.TIMEOUT! status ==> JobStatus" +
           ".DONE");
   }
  } else {
   //3.如果 JobStatus== TIMEOUT 但是 DriverStatus==OK,强制替换为 DONE
   if ((JobStatus.TIMEOUT == status) && (DriverStatus.OK == getStatus())) {
    finalStatus = JobStatus.DONE;
    logger.info("notifyJobStatus:case 3 - status == JobStatus.TIMEOUT and  DriverStatus is not Ok!" +
           " status ==> " + "JobStatus.DONE");
   }
  }

  logger.info("notifyJobStatus:jobId=" + jobId + " status=" + finalStatus.getStatus());
  // Synchronized on the driver instance together with notifyJobStatusOriginal, so status reports
  // go up one at a time.
  super.notifyJobStatus(jobId, finalStatus);
 }


}
