/*
 * Collects the current cell tower readings and up to five nearby Wi-Fi BSSIDs, and serializes them
 * to a JSON string. getLocationJson calls collectLocInfo, which reads cells through
 * collectCellData, drops entries in filterValidCells and gathers BSSIDs in getWifiBssids; toJson
 * then writes time, cells and macs. Both readers use the TelephonyManager and WifiManager fetched
 * in the constructor. They return empty lists when a service is absent or either location
 * permission is missing. escapeHtml is a standalone static helper.
 */
package com.sankuai.android.spawn.locate;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.v4.content.ContextCompat;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.meituan.android.privacy.aop.MtTelephonyManagerAOP;
import com.meituan.android.privacy.aop.MtWifiManagerAOP;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信息收集工厂 包括wifi,cell
 */
public class LocationInfoFactory {

    /**
     * May be null if the service is unavailable, in which case collectCellData returns an empty
     * list.
     */
    private TelephonyManager telephonyManager;
    private WifiManager wifiManager;
    /**
     * Used for the location permission checks on every collection call.
     */
    private Context context;


    /**
     * One cell reading; the serving cell and each neighbour become separate instances.
     */
    public static class CellData {

        public int mcc;     //远程Cell Tower的Mobile Country Code

        public int mnc;     // 远程Cell Tower的Mobile Network Code

        public int lac;     //远程Cell Tower的Location Area Code

        public int cid;     //远程Cell Tower的Cell Id

        /**
         * Only neighbour cells get a value here; the serving cell keeps the default 0, and toJson
         * does not write this field.
         */
        public int rssi;        //远程Cell Tower的Singnal strength

        /**
         * Set by collectCellData to "gsm", "wcdma" or "cdma"; getNetworkType tests only for
         * "cdma".
         */
        public String radioType;

        public long timestamp;    //本条数据记录的时间戳，格式为自1970年1月1日以来的毫秒数

        /**
         * Produces the "rt" value in the JSON. A cdma cell gives 2 whatever its mnc, because the
         * radio type is checked first; otherwise an mnc of 1 gives 3 and anything else gives 1.
         */
        public int getNetworkType() {

            if ("cdma".equals(radioType)) {
                return 2;
            }

            if (mnc == 1) {
                return 3;
            }
            return 1;
        }
    }

    /**
     * collectWifiInfo leaves cells null, and toJson then writes an empty cells array.
     */
    public static class LocInfo {

        public List<CellData> cells;
        public List<String> macs;
        long time;
    }

    /**
     * Any exception during collection or JSON building is printed and becomes an empty string.
     */
    public String getLocationJson() {
        try {
            return toJson(collectLocInfo());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private String toJson(LocInfo locInfo) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("time", locInfo.time);

        JSONArray jsonCells = new JSONArray();
        if (locInfo.cells != null) {
            for (CellData cell : locInfo.cells) {
                JSONObject jso = new JSONObject();
                jso.put("mcc", cell.mcc);
                jso.put("mnc", cell.mnc);
                jso.put("lac", cell.lac);
                jso.put("cid", cell.cid);
                // Only mcc, mnc, lac, cid and the derived rt are written; rssi, radioType and
                // timestamp stay out of the JSON.
                jso.put("rt", cell.getNetworkType());
                jsonCells.put(jso);
            }
        }
        json.put("cells", jsonCells);
        // macs holds the BSSIDs in strongest-first order from getWifiBssids.
        json.put("macs", new JSONArray(locInfo.macs));

        return json.toString();
    }


    public LocationInfoFactory(Context context) {
        this.context = context;
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * 如果不能获取wifi和cell信息,单个对象实例为empty.
     */
    public LocInfo collectLocInfo() {
        LocInfo locInfo = new LocInfo();
        locInfo.time = System.currentTimeMillis();
        // Starting with an empty list means an exception in collectCellData still leaves a
        // non-null, empty cells list.
        List<CellData> cells = new ArrayList<CellData>();
        try {
            cells = collectCellData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        locInfo.cells = filterValidCells(cells);
        locInfo.macs = getWifiBssids();
        return locInfo;
    }

    /**
     * 收集wifi相关信息，如果需要与cell匹配使用collectLocInfo
     */
    public LocInfo collectWifiInfo() {
        LocInfo locInfo = new LocInfo();
        locInfo.time = System.currentTimeMillis();
        locInfo.macs = getWifiBssids();
        return locInfo;
    }


    /**
     * The cell location is fetched from MtTelephonyManagerAOP.getCellLocation2 for each type check
     * and cast. A GSM location yields the serving cell plus neighbours, and a CDMA location yields
     * one cell. Any other or null location yields an empty list.
     */
    private List<CellData> collectCellData() {
        List<CellData> cells = new ArrayList<CellData>();
        if (telephonyManager == null) {
            return cells;
        }

        // Both coarse and fine location must be granted; missing either returns an empty list.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return cells;
        }


        if (MtTelephonyManagerAOP.getCellLocation2(telephonyManager) instanceof GsmCellLocation) {
            GsmCellLocation loc = (GsmCellLocation) MtTelephonyManagerAOP.getCellLocation2(telephonyManager);

            if (loc == null) {
                return cells;
            }

            // Without an operator code no cell is reported, even when a location exists.
            if (telephonyManager.getNetworkOperator() == null || telephonyManager.getNetworkOperator().length() == 0) {
                return cells;
            }

            int mcc = 460;
            int mnc = 0;

            try {
                // mcc 只有在 mnc 也解析成功时才采用
                int parsedMcc = Integer.parseInt(telephonyManager.getNetworkOperator().substring(0, 3));
                // For example "31026" gives mcc 310 and mnc 26. A four-character code throws in
                // substring(3, 5), so the default mcc stays and mnc is derived in the catch.
                mnc = Integer.parseInt(telephonyManager.getNetworkOperator().substring(3, 5));
                mcc = parsedMcc;
            } catch (Exception ignored) {
                int rt = telephonyManager.getNetworkType();
                // When parsing fails, mnc is 0 for network types 1 and 2 and 1 otherwise, so
                // getNetworkType reports 3 for every other type.
                mnc = (rt == 1 || rt == 2) ? 0 : 1;
            }

            int rt = telephonyManager.getNetworkType();
            String radioType = (rt == 1 || rt == 2) ? "gsm" : "wcdma";


            CellData cell = new CellData();
            cell.cid = loc.getCid();
            cell.mcc = mcc;
            cell.mnc = mnc;
            cell.lac = loc.getLac();
            cell.radioType = radioType;
            cell.timestamp = System.currentTimeMillis();

            cells.add(cell);

            // Neighbours reuse the serving cell's mcc, mnc and radio type; only cid, lac and rssi
            // come from each neighbour.
            List<NeighboringCellInfo> neighbors = telephonyManager.getNeighboringCellInfo();
            if (null != neighbors) {

                for (NeighboringCellInfo neighbor : neighbors) {
                    CellData neighborCell = new CellData();

                    neighborCell.cid = neighbor.getCid();
                    neighborCell.mcc = mcc;
                    neighborCell.mnc = mnc;
                    neighborCell.lac = neighbor.getLac();
                    neighborCell.radioType = radioType;

                    // With the value v reported by the neighbour, v = 10 gives -113 + 20 = -93,
                    // and v = 0 gives -113.
                    int rssi = -113 + 2 * neighbor.getRssi();  //信号的绝对强度值

                    neighborCell.rssi = rssi;
                    neighborCell.timestamp = System.currentTimeMillis();

                    cells.add(neighborCell);
                }
            }

        } else if (MtTelephonyManagerAOP.getCellLocation2(telephonyManager) instanceof CdmaCellLocation) {
            CdmaCellLocation loc = (CdmaCellLocation) MtTelephonyManagerAOP.getCellLocation2(telephonyManager);

            if (loc == null) {
                return cells;
            }

            if (telephonyManager.getNetworkOperator() == null || telephonyManager.getNetworkOperator().length() == 0) {
                return cells;
            }

            // The first three parsed digits are stored as the cell's mcc despite this local name;
            // mnc takes the system id and lac the network id.
            int mnc = 460;
            try {
                mnc = Integer.parseInt(telephonyManager.getNetworkOperator().substring(0, 3));
            } catch (Exception ignored) {
            }

            CellData cell = new CellData();

            cell.cid = loc.getBaseStationId();
            cell.mcc = mnc;
            cell.mnc = loc.getSystemId();
            cell.lac = loc.getNetworkId();

            cell.radioType = "cdma";

            cell.timestamp = System.currentTimeMillis();

            cells.add(cell);
        }
        return cells;
    }


    /**
     * Returns a new list without any cell, serving or neighbour, whose lac or cid equals -1; the
     * input list is not modified.
     */
    private List<CellData> filterValidCells(List<CellData> cells) {
        if (cells == null) {
            return null;
        }
        List<CellData> validCells = new ArrayList<CellData>();
        for (CellData cell : cells) {
            if (-1 != cell.lac && -1 != cell.cid) {
                validCells.add(cell);
            }
        }
        return validCells;
    }


    /**
     * Returns at most five BSSIDs, strongest signal first, or an empty list without permission,
     * service or scan results.
     */
    private List<String> getWifiBssids() {
        List<String> bssidList = new ArrayList<String>();
        if (wifiManager == null) {
            return bssidList;
        }

        List<ScanResult> scanResultResolveInfoList = null;

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            scanResultResolveInfoList = MtWifiManagerAOP.getScanResults2(wifiManager);
        }
        if (scanResultResolveInfoList == null || scanResultResolveInfoList.isEmpty()) {
            return bssidList;
        }

        // 按信号强度从强到弱排序
        Collections.sort(scanResultResolveInfoList, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByLevel((ScanResult) lhs, (ScanResult) rhs);
            }

            public int compareByLevel(ScanResult scanResult, ScanResult scanResult2) {
                // Subtracting in reverse gives descending order: lhs -40 and rhs -70 return -30,
                // so -40 stays ahead.
                return scanResult2.level - scanResult.level;
            }
        });

        // Only non-null BSSIDs count toward the limit of five, so entries lacking one do not use
        // up a slot.
        int count = 0;
        for (ScanResult scanResult : scanResultResolveInfoList) {
            if (scanResult.BSSID == null) {
                continue;
            }

            bssidList.add(scanResult.BSSID);

            ++count;

            if (count >= 5) {
                break;
            }
        }
        return bssidList;
    }

    /**
     * Escape <, >, &, ', ", etc in a string.
     *
     * @param s the string to be html escaped
     * @return the html escaped string.
     */
    public static String escapeHtml(String s) {
        // Both null and empty input return an empty string.
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        StringCharacterIterator iter = new StringCharacterIterator(s);
        char c = iter.current();
        // Each input character is escaped once, so "a<&" becomes "a&lt;&amp;" and existing
        // entities are not recognised.
        while (c != CharacterIterator.DONE) {
            if (c == '<') {
                sb.append("&lt;");
            } else if (c == '>') {
                sb.append("&gt;");
            } else if (c == '"') {
                sb.append("&quot;");
            } else if (c == '\'') {
                sb.append("&#039;");
            } else if (c == '&') {
                sb.append("&amp;");
            } else {
                sb.append(c);
            }
            c = iter.next();
        }
        return sb.toString();
    }
}
