// Stand-in for the printer SDK driver (no printer is attached here): nothing is found or connected, and every job fails.
package com.sankuai.saas.foundation.printer.manager;

import com.sankuai.saas.foundation.printer.model.SearchPrinterTO;
import com.sankuai.saas.foundation.printer.model.Size;

import rx.Observable;

public final class ErpPrinterSDKManager {

    /**
     * Status of a printer that is not connected, and of a job that could not be printed.
     */
    public static final int STATUS_DISCONNECTED = -1;

    private static final ErpPrinterSDKManager INSTANCE = new ErpPrinterSDKManager();

    private ErpPrinterSDKManager() {
    }

    public static ErpPrinterSDKManager getInstance() {
        return INSTANCE;
    }

    /**
     * Completes without finding a printer.
     */
    public Observable<SearchPrinterTO> searchPrinter(int searchBoards) {
        return Observable.empty();
    }

    public Observable<Boolean> connectPrinter(String puid, String brand, String model) {
        return Observable.just(false);
    }

    public boolean disConnectPrinter(String puid) {
        return true;
    }

    public boolean isConnected(String puid) {
        return false;
    }

    public int getDriverStatus(String puid) {
        return STATUS_DISCONNECTED;
    }

    public int getPrinterDriverType(String puid) {
        return STATUS_DISCONNECTED;
    }

    public int getJobStatus(String jobId) {
        return STATUS_DISCONNECTED;
    }

    public Observable<Integer> print(String puid, int jobType, String printJobId, Size pageSize, int lineSpacing, String content) {
        return Observable.just(STATUS_DISCONNECTED);
    }

    public Observable<Integer> print(String puid, int jobType, String printJobId, Size pageSize, int lineSpacing, byte[] printData) {
        return Observable.just(STATUS_DISCONNECTED);
    }
}
