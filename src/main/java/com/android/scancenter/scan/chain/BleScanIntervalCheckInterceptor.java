/*
 * Refuses a scan when the scanner has recorded five or more scans and the first is under 30
 * seconds old; otherwise it starts the scan on the main thread and then continues the chain. Start
 * failures become error callbacks instead of being thrown. The scan is requested before proceed,
 * so interceptors after this one run once it has been started or posted.
 */
package com.android.scancenter.scan.chain;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.android.scancenter.scan.api.ScannerApi;
import com.android.scancenter.scan.exception.BleAndroidSPermissionException;
import com.android.scancenter.scan.exception.BleOtherException;
import com.android.scancenter.scan.exception.BleScanTooFrequentException;
import com.android.scancenter.scan.util.ContextUtils;

import java.util.List;

/**
 * 蓝牙扫描频率限制拦截器
 * 负责检测并限制过于频繁的扫描操作。
 * 当记录的扫描次数达到5次且最早一次距今不足30秒时，判定为扫描过于频繁并返回错误提示。
 * 检查通过时在主线程启动扫描。
 */
public class BleScanIntervalCheckInterceptor implements ScanPreInterceptor {

    static final long MIN_SCAN_INTERVAL_MS = 30 * 1000L; // 扫描最小间隔30秒
    private final ScannerApi scanner;

    public BleScanIntervalCheckInterceptor(ScannerApi scanner) {
        this.scanner = scanner;
    }

    /**
     * 检查扫描频率是否过高
     * @return 如果扫描过于频繁返回true，否则返回false
     */
    private synchronized boolean isTooFrequent() {
        // 检查基础SDK版本，低于24时不进行检查
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return false;
        // Below five entries nothing is refused. Otherwise the first entry is compared with
        // elapsedRealtime: first at 100000 ms and now 120000 ms gives 20000, under 30000, so the
        // scan is refused; at 135000 ms it passes.
        List<Long> timestamps = scanner.getScanTimestamps();

        // 扫描历史少于5次时不进行频率限制
        if (timestamps.size() < 5) return false;

        // 计算当前时间与最早扫描时间的间隔
        return SystemClock.elapsedRealtime() - timestamps.get(0) < MIN_SCAN_INTERVAL_MS;
    }

    private void startScanSafely(@NonNull Chain chain) {
        try {
            chain.getSetting().setToken(chain.getToken());
            scanner.startScan(chain.getSetting(), chain.getToken(), chain.getCallback());
        } catch (Exception e) {
            // Above API 30 a failure is reported as the Android S permission exception, otherwise
            // as a general one; concatenating with an empty string turns a null message into the
            // text null.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                chain.getCallback().onScanError(new BleAndroidSPermissionException("" + e.getMessage()));
            }else{
                chain.getCallback().onScanError(new BleOtherException("" + e.getMessage()));
            }
        }
    }

    /**
     * 实现扫描频率检查逻辑
     * @param chain 拦截器处理链
     * @return 检查通过返回true，频繁扫描返回false
     */
    @Override
    public boolean intercept(@NonNull Chain chain) {
        if (isTooFrequent()) {
            chain.getCallback().onStart(false);
            chain.getCallback().onScanError(new BleScanTooFrequentException(SystemClock.elapsedRealtime() - scanner.getScanTimestamps().get(0)));
            return false;
        }

        if (ContextUtils.isMainThread()) {
            startScanSafely(chain);
        } else {
            // Off the main thread the start is only posted, so proceed below can return before the
            // scan has actually started.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    startScanSafely(chain);
                }
            });
        }



        return chain.proceed();
    }
}
