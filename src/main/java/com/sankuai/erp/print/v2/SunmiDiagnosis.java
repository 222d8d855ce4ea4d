/*
 * Runs a local connection diagnosis for the driver and reports progress and the list of failed
 * items through the inherited callback.
 */
package com.sankuai.erp.print.v2;

import com.sankuai.diagnosis.support.DiagnosisResultVO;
import com.sankuai.diagnosis.support.DiagnosisStatus;
import com.sankuai.erp.core.AbstractDiagnosis;
import com.sankuai.erp.core.Driver;
import com.sankuai.erp.core.bean.DiagnosisItemInfo;

/**
 * @class: com.sankuai.erp.print.v2.SunmiDiagnosis
 **/
public class SunmiDiagnosis extends AbstractDiagnosis {

    public SunmiDiagnosis(Driver driver) {
        super(driver);
    }

    @Override
    protected DiagnosisItemInfo createItemInfo() {
        return DiagnosisItemInfo.LOCAL_DIAGNOSIS;
    }

    @Override
    protected void runDiagnosis() {

  // One-element array so the anonymous init listener can advance the same progress counter.
  final int[] index = {0};

  resultList.clear();
  final DiagnosisResultVO result = new DiagnosisResultVO();
 	result.setDeviceId(deviceId);

  // With a live connection the run finishes at once with an empty result list, meaning no item
  // failed.
  if (SunmiService.isConnected()) {
   result.setItemIds(resultList);
   status = DiagnosisStatus.DIAGNOSIS_FINISH;
   callback.onFinish(deviceId, result);
   return;
  }

  if (stopIfCancelled()) {
   return;
  }

  status = DiagnosisStatus.DIAGNOSIS_ING;

  // Without a connection, the item at index 0 is recorded as failed and the run ends.
  if (!SunmiService.isConnected()) {
   resultList.add(getDiagnosisItem(index[0]));
   result.setItemIds(resultList);
   status = DiagnosisStatus.DIAGNOSIS_FINISH;
   callback.onFinish(deviceId, result);
   return;
  }

  callback.onDiagnosis(deviceId, percent(++index[0], diagnosisCount));

  if(stopIfCancelled()){
   return;
  }

  // Completion is asynchronous: status and onFinish are set inside the listener, and a false init
  // records the item at index[0], which is 1 after the increment above.
  SunmiService.initPrinter7(new SunmiService.OnInitPrinterListener() {
   @Override
   public void onInit2(boolean isAvailable) {

    // Cancellation is checked again because this callback can arrive later than the checks above.
    if (stopIfCancelled()) {
     return;
    }

    if (!isAvailable) {
     resultList.add(getDiagnosisItem(index[0]));
    }

    callback.onDiagnosis(deviceId, percent(++index[0], diagnosisCount));

    result.setItemIds(resultList);
    status = DiagnosisStatus.DIAGNOSIS_FINISH;
    callback.onFinish(deviceId, result);
   }
  });
    }
}
