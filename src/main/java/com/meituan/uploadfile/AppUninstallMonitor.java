/*
 * Keeps one process-wide instance that, on its first scan with a non-empty uuid, makes sure a
 * marker file exists and counts log files in a cellular and a wifi directory. The marker name is
 * the uuid directly followed by "newinstall.sys", so uuid "abc" gives "abcnewinstall.sys". The
 * counts only grow during the scan. Afterwards callers move them with the increase and decrease
 * methods and read them with the getters. Problems are reported through BabelUtil with code 301
 * instead of being thrown.
 */
package com.meituan.uploadfile;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.uploadfile.utils.BabelUtil;

import java.io.File;

public class AppUninstallMonitor {

    private static AppUninstallMonitor instance = null;
    private Context context;
    private final String newInstallFileName = "newinstall.sys";
    private int cellularFileCount = 0;
    private int wifiFileCount = 0;
    private boolean checked = false;

    public static AppUninstallMonitor getInstance() {
        if (instance == null) {
            synchronized (AppUninstallMonitor.class) {
                if (instance == null) {
                    instance = new AppUninstallMonitor();
                }
            }
        }

        return instance;
    }

    private AppUninstallMonitor() {
    }

    /**
     * Runs at most once, because checked is set before any work, so a later call returns at once
     * even if this one failed. An empty uuid returns without setting checked, so a later call with
     * a real uuid still scans.
     */
    public synchronized void scanLogFiles(String celluarPath, String wifiPath, String uuid) {
        if (checked || TextUtils.isEmpty(uuid)) {
            return;
        }
        checked = true;
        try {
            String fileName = uuid + newInstallFileName;
            File file = new File(fileName);
            // The report and the file creation happen only when the marker is absent; an existing
            // marker is left untouched.
            if (!file.exists()) {
                BabelUtil.reportLog(301, "AppUninstallMonitor::newinstall", "cellular_file_exception");
                file.createNewFile();
            }
        } catch (Exception e) {
            BabelUtil.reportLog(301, "AppUninstallMonitor", "newinstall_exception");
        }

        try {
            File celluarFile = new File(celluarPath);
            // A missing path, or one that is a plain file, gets a report and leaves the count
            // unchanged.
            if (celluarFile.exists() && celluarFile.isDirectory()) {
                // Errors while listing are ignored and leave the count as it is
                try {
                    File[] listCelluarFiles = celluarFile.listFiles();
                    for (File f : listCelluarFiles) {
                        String name = f.getAbsolutePath();
                        // The test is on the full path suffix: "a.enc.log" and "b.txt" count and
                        // "a.log" does not. "xenc.log" also counts, because no dot is required.
                        if (name.endsWith("enc.log") || name.endsWith(".txt")) {
                            cellularFileCount++;
                        }
                    }
                } catch (Exception ignored) {
                }
            } else {
                BabelUtil.reportLog(301, "AppUninstallMonitor", "cellular_file_exception");
            }
        } catch (Exception e) {
            BabelUtil.reportLog(301, "AppUninstallMonitor", "cellular_path_exception");
        }

        try {
            File wifiFile = new File(wifiPath);
            if (wifiFile.exists() && wifiFile.isDirectory()) {
                // Errors while listing are ignored and leave the count as it is
                try {
                    File[] listWifiFiles = wifiFile.listFiles();
                    for (File f : listWifiFiles) {
                        String name = f.getAbsolutePath();
                        if (name.endsWith("enc.log") || name.endsWith(".txt")) {
                            wifiFileCount++;
                        }
                    }
                } catch (Exception ignored) {
                }
            } else {
                BabelUtil.reportLog(301, "AppUninstallMonitor", "wifi_file_exception");
            }
        } catch (Exception e) {
            BabelUtil.reportLog(301, "AppUninstallMonitor", "wifi_path_exception");
        }
    }

    /**
     * There is no lower bound, so decrementing at zero gives -1.
     */
    public void decreaseCellularFileCount() {
        this.cellularFileCount--;
    }

    public void decreaseWifiFileCount() {
        this.wifiFileCount--;
    }

    public int getCellularFileCount() {
        return cellularFileCount;
    }

    public int getWifiFileCount() {
        return wifiFileCount;
    }

    public void increaseCellularFileCount() {
        this.cellularFileCount++;
    }

    public void increaseWifiFileCount() {
        this.wifiFileCount++;
    }

}
