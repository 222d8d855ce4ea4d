/*
 * Estimates device-wide transmit rates from TrafficStats counters scaled by 1/1024. Each public
 * rate keeps its own baseline and sample time, so calling one never advances another. A first call
 * only records a baseline and returns 0; afterwards a rate is recomputed only once more than two
 * seconds have passed, otherwise the previous rate is returned.
 */
package com.sankuai.meituan.mtliveqos.utils.network;

import android.net.TrafficStats;

public class MtliveQosNetworkSpeed   implements IMtliveQosNetworkSpeed{
    public MtliveQosNetworkSpeed() {
    }

    private float lastTxBytes = 0;
    private float txBytesRate;
    private long bytesSampleTime = 0;


    private float lastTxPackets = 0;
    private float txPacketsRate;
    private long packetsSampleTime = 0;

    private float lastTotal = 0;
    private float totalRate;
    private long totalSampleTime = 0;

    //获取发包packets数
    private float readTxPackets() {
        // The per-uid receive counter only serves as a support check; UNSUPPORTED gives 0 instead
        // of total transmitted packets over 1024.
        long uidRx = TrafficStats.getUidRxBytes(android.os.Process.myUid());
        if (uidRx == TrafficStats.UNSUPPORTED){
            return 0f;
        }else{
            long totalTxPackets = TrafficStats.getTotalTxPackets();
            return (float)totalTxPackets/1024f;
        }
    }

    @Override
    public float getTxPacketsRate() {
        long current = System.currentTimeMillis();
        //初始化
        if (packetsSampleTime == 0){
            float txPacketsBytes = readTxPackets();
            packetsSampleTime = current;
            lastTxPackets = txPacketsBytes;
        }

        if (packetsSampleTime > 0 && (current - packetsSampleTime) > 2 * 1000) {
            float txPackets = readTxPackets();
            // Multiplying by 1000 converts per-millisecond to per-second. Example: baseline 100,
            // reading 160 after 3000 ms gives 1000*60/3000 = 20.
            txPacketsRate = 1000 * (txPackets - lastTxPackets) / (current - packetsSampleTime);
            packetsSampleTime = current;
            lastTxPackets = txPackets;
        }
        return txPacketsRate;
    }

    @Override
    public float getTotalRate() {
        long current = System.currentTimeMillis();
        //初始化
        if (totalSampleTime == 0){
            float total = readTotalBytes();
            totalSampleTime = current;
            lastTotal = total;
        }

        if (totalSampleTime > 0 && (current - totalSampleTime) > 2 * 1000) {
            float total = readTotalBytes();
            totalRate = 1000 * (total - lastTotal) / (current - totalSampleTime);
            totalSampleTime = current;
            lastTotal = total;
        }
        return totalRate;
    }

    @Override
    public float getTxBytesRate() {
        long current = System.currentTimeMillis();
        //初始化
        if (bytesSampleTime == 0){
            float txByte = readTxBytes();
            bytesSampleTime = current;
            lastTxBytes = txByte;
        }

        if (bytesSampleTime > 0 && (current - bytesSampleTime) > 2 * 1000) {
            float txByte = readTxBytes();
            txBytesRate = 1000 * (txByte - lastTxBytes) / (current - bytesSampleTime);
            bytesSampleTime = current;
            lastTxBytes = txByte;
        }
        return txBytesRate;
    }



    //获取发包bytes数
    public float readTxBytes() {
        float txBytesCount = 0f;
        long uidRx = TrafficStats.getUidRxBytes(android.os.Process.myUid());
        if (uidRx == TrafficStats.UNSUPPORTED) {
            txBytesCount = 0f;
        } else {
            long totalTxBytes = TrafficStats.getTotalTxBytes();
            txBytesCount = (float) totalTxBytes / 1024f;
        }
        return txBytesCount;
    }

    //统计总数bytes+packets
    public float readTotalBytes() {
        // Adds bytes over 1024 and packets over 1024, the mixed-unit figure getTotalRate tracks.
        float total = readTxBytes() + readTxPackets();
        return total;
    }
    
}
