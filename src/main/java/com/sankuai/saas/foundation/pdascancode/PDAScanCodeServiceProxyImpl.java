/*
 * Forwards PDAScanCodeService calls to the first registered vendor service that reports isPDA
 * true. It picks that vendor lazily on first use and caches it. When no vendor matches, the
 * boolean calls return false, the scan starts report failure through the callback with code -1,
 * and stop does nothing. The activator fills the list through addPDAScanCodeService and empties it
 * with clearPDAScanCodeService, which also drops the cached choice.
 */
package com.sankuai.saas.foundation.pdascancode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.common.util.log.LogHornConfig;
import com.sankuai.saas.foundation.scancode.PDAScanCodeService;
import com.sankuai.saas.foundation.scancode.callback.PDAScanCallback;
import com.sankuai.saas.framework.annotation.Service;
import com.sankuai.saas.framework.service.ABundleService;

import java.util.ArrayList;
import java.util.List;

@Service(service = PDAScanCodeService.class)
public final class PDAScanCodeServiceProxyImpl extends ABundleService implements PDAScanCodeService {

    /**
     * Cached detection result; volatile so the unlocked read in the double-checked lookup sees a
     * fully published reference.
     */
    private volatile PDAScanCodeService supportScanService = null;
    /**
     * Candidate vendors in insertion order, which is also their detection priority.
     */
    private final List<PDAScanCodeService> realScanCodeServices = new ArrayList<>();

    @Override
    public boolean isPDA() {
        // This call runs vendor detection itself, so its first use decides which vendor later
        // calls go to.
        return this.getSupportScanCodeService() != null;
    }

    @Override
    public boolean initSetting() {
        PDAScanCodeService pRealService = this.getSupportScanCodeService();
        if (pRealService != null) {
            return pRealService.initSetting();
        }
        return false;
    }

    @Override
    public boolean restoreSetting() {
        PDAScanCodeService pRealService = this.getSupportScanCodeService();
        if (pRealService != null) {
            return pRealService.restoreSetting();
        }
        return false;
    }

    @Override
    public void startScan(@NonNull PDAScanCallback pPDAScanCallback) {
        PDAScanCodeService pRealService = this.getSupportScanCodeService();
        if (pRealService != null) {
            this.logPDAStartScan(pRealService);
            pRealService.startScan(pPDAScanCallback);
            return;
        }
        // An unsupported device gets a failure callback with code -1 rather than no response.
        pPDAScanCallback.onScanFail(-1, "当前设备不支持PDA扫码");
    }

    @Override
    public int startScanSequential(@NonNull PDAScanCallback pPDAScanCallback) {
        PDAScanCodeService pRealService = this.getSupportScanCodeService();
        if (pRealService != null) {
            return pRealService.startScanSequential(pPDAScanCallback);
        }
        pPDAScanCallback.onScanFail(-1, "当前设备不支持PDA扫码");
        // -1 is the token returned when no sequential scan was started.
        return -1;
    }

    @Override
    public void stopScanSequential(int pRetToken) {
        PDAScanCodeService pRealService = this.getSupportScanCodeService();
        if (pRealService != null) {
            // With no supported vendor, the token is ignored.
            pRealService.stopScanSequential(pRetToken);
        }
    }


    /**
     * get supported service object
     *
     * @return scan code service object
     */
    @Nullable
    private PDAScanCodeService getSupportScanCodeService() {
        // Double-checked locking: the outer check skips synchronization once a vendor is cached,
        // and the inner check stops two threads from both scanning. If no vendor matches, the
        // field stays null, so every later call scans the list again.
        if (this.supportScanService == null) {
            synchronized (this) {
                if (this.supportScanService == null) {
                    for (PDAScanCodeService service : realScanCodeServices) {
                        if (service.isPDA()) {
                            supportScanService = service;
                            break;
                        }
                    }
                }
            }
        }
        return this.supportScanService;
    }

    private void logPDAStartScan(PDAScanCodeService pRealService) {
        // Records which vendor class handles the scan, but only when scanner detail logging is
        // enabled.
        final boolean enabled = LogHornConfig.isScannerDetailLogEnabled();
        if (enabled) {
            CodeLogger.obtainMessage()
                    .setScene("app")
                    .setModule("ScanCode")
                    .setEvent("onPDAScanStart")
                    .setLevel(3)
                    .setType(0)
                    .setTitle("【扫码】PDA扫码 - 开始扫码")
                    .putValue("padScanImpl", pRealService.getClass().getName())
                    .report();
        }
    }

    void addPDAScanCodeService(PDAScanCodeService pService) {
        this.realScanCodeServices.add(pService);
    }

    void clearPDAScanCodeService() {
        this.realScanCodeServices.clear();
        // Resetting the cache lets a later lookup detect again against any new registrations.
        this.supportScanService = null;
    }
}
