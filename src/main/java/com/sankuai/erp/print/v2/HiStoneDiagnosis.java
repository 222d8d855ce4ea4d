/*
 * Runs a local diagnosis of up to two steps and reports through the inherited callback. If the
 * service is already connected, it finishes at once with no findings. Otherwise it checks that a
 * printer setting exists and then tries to initialise the printer. It adds a diagnosis item for
 * whichever step fails and reports progress after each step. Cancellation is checked between steps
 * and again inside the init callback.
 */
package com.sankuai.erp.print.v2;

import com.sankuai.diagnosis.support.DiagnosisResultVO;
import com.sankuai.diagnosis.support.DiagnosisStatus;
import com.sankuai.erp.core.AbstractDiagnosis;
import com.sankuai.erp.core.Driver;
import com.sankuai.erp.core.bean.DiagnosisItemInfo;

public class HiStoneDiagnosis extends AbstractDiagnosis {
    public HiStoneDiagnosis(Driver driver) {
        super(driver);
    }

    @Override
    protected DiagnosisItemInfo createItemInfo() {
        return DiagnosisItemInfo.LOCAL_DIAGNOSIS;
    }

    @Override
    protected void runDiagnosis() {
        // A one-element array lets the anonymous listener below increment the step counter.
        final int[] counter = {0};
        resultList.clear();
        final DiagnosisResultVO result = new DiagnosisResultVO();
        result.setDeviceId(deviceId);

        if (HiStoneService.isConnected()) {
            result.setItemIds(resultList);
            status = DiagnosisStatus.DIAGNOSIS_FINISH;
            callback.onFinish(deviceId, result);
            return;
        }

        if (stopIfCancelled()) {
            return;
        }
        status = DiagnosisStatus.DIAGNOSIS_ING;

        if (false == HiStoneService.hasPrinterSetting()) {
            // When the setting is missing, the item for step 0 is recorded and the run ends
            // without trying initialisation.
            resultList.add(getDiagnosisItem(counter[0]));
            result.setItemIds(resultList);
            status = DiagnosisStatus.DIAGNOSIS_FINISH;
            callback.onFinish(deviceId, result);
            return;
        }

        // The counter becomes 1 here, so progress is reported as one of diagnosisCount steps.
        callback.onDiagnosis(deviceId, percent(++counter[0], diagnosisCount));

        if (stopIfCancelled()) {
            return;
        }

        HiStoneService.initPrinter(new HiStoneService.OnInitPrinterListener() {
            @Override
            public void onInitResult(boolean success) {
                if(stopIfCancelled()) {
                    return;
                }

                if(!success){
                    // A failed initialisation is recorded as item 1, because the counter has
                    // already moved past the settings step.
                    resultList.add(getDiagnosisItem(counter[0]));
                }

                callback.onDiagnosis(deviceId, percent(++counter[0], diagnosisCount));
                result.setItemIds(resultList);
                status = DiagnosisStatus.DIAGNOSIS_FINISH;
                callback.onFinish(deviceId, result);
            }
        });
    }
}
