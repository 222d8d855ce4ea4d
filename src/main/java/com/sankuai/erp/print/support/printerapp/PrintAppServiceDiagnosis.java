/*
 * Runs a one-check diagnosis for a print-app driver: when the driver's status is anything but OK,
 * it reports diagnosis item 0, and otherwise an empty list. The result is passed to the callback
 * with the device id.
 */
package com.sankuai.erp.print.support.printerapp;

import com.sankuai.diagnosis.support.DiagnosisResultVO;
import com.sankuai.erp.core.AbstractDiagnosis;
import com.sankuai.erp.core.Driver;
import com.sankuai.erp.core.bean.DiagnosisItemInfo;
import com.sankuai.erp.core.bean.DriverStatus;

public class PrintAppServiceDiagnosis extends AbstractDiagnosis {
    @Override
    protected DiagnosisItemInfo createItemInfo() {
        return DiagnosisItemInfo.PRINT_APP_DIAGNOSIS;
    }

    @Override
    protected void runDiagnosis() {
        DriverStatus status = driver.getStatus();
        DiagnosisResultVO resultVO = new DiagnosisResultVO();
        resultVO.setDeviceId(deviceId);
        // Cleared on each run, so repeated diagnoses do not pile up items.
        resultList.clear();

        if (status != DriverStatus.OK) {
            resultList.add(getDiagnosisItem(0));
        }
        resultVO.setItemIds(resultList);
        callback.onFinish(deviceId, resultVO);
    }

    public PrintAppServiceDiagnosis(Driver driver) {
        super(driver);
    }
}
