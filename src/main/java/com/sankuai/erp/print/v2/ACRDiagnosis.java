/*
 * Diagnoses the local printer in steps and reports through the callback inherited from
 * AbstractDiagnosis. An OK status finishes at once with no findings. Otherwise it checks that a
 * printer is present and then tries to initialise it, adding the diagnosis item for the current
 * step whenever a check fails. Progress is reported after each passed step, and cancellation is
 * checked between steps.
 */
package com.sankuai.erp.print.v2;

import com.sankuai.diagnosis.support.DiagnosisResultVO;
import com.sankuai.diagnosis.support.DiagnosisStatus;
import com.sankuai.erp.core.AbstractDiagnosis;
import com.sankuai.erp.core.Driver;
import com.sankuai.erp.core.bean.DiagnosisItemInfo;

public class ACRDiagnosis extends AbstractDiagnosis {


    ACRDiagnosis(Driver driver) {
        super(driver);
    }

    @Override
    protected DiagnosisItemInfo createItemInfo() {
        return DiagnosisItemInfo.LOCAL_DIAGNOSIS;
    }

    @Override
    protected void runDiagnosis() {
        int itemId = 0;
        final DiagnosisResultVO resultVO = new DiagnosisResultVO();
        resultVO.setDeviceId(deviceId);
        resultList.clear();
        // This fast path skips the progress callbacks, and the empty resultList signals that
        // nothing needs fixing.
        if (ACR2Service.isPrinterOk()) {
            //直接走打印走打印
            resultVO.setItemIds(resultList);
            status = DiagnosisStatus.DIAGNOSIS_FINISH;
            callback.onFinish(deviceId, resultVO);
            return;
        }
        if (stopIfCancelled()) {
            return;
        }
        status = DiagnosisStatus.DIAGNOSIS_ING;
        if (!ACR2Service.isSupportPrinter2()) {
            // Item 0 is recorded when the model is not ACR2.0, no manager is bound, or the printer
            // reports it is absent.
            resultList.add(getDiagnosisItem(itemId));
            resultVO.setItemIds(resultList);
            status = DiagnosisStatus.DIAGNOSIS_FINISH;
            callback.onFinish(deviceId, resultVO);
            return;
        }
        callback.onDiagnosis(deviceId, percent(++itemId, diagnosisCount));
        if (stopIfCancelled()) {
            return;
        }
        // Reaching this point needs a bound manager, so this step only fails if the binding is
        // lost after the support check. The item recorded then has id 1.
        boolean initPrinterSuccess = ACR2Service.initPrinter2();
        if (stopIfCancelled()) {
            return;
        }
        if (!initPrinterSuccess) {
            resultList.add(getDiagnosisItem(itemId));
        }
        callback.onDiagnosis(deviceId, percent(++itemId, diagnosisCount));
        resultVO.setItemIds(resultList);
        status = DiagnosisStatus.DIAGNOSIS_FINISH;
        callback.onFinish(deviceId, resultVO);
    }
}
