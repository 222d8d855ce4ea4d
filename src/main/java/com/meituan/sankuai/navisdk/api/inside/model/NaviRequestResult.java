/*
 * Holds the outcome of a navigation request: raw response bytes, a data type, a result code and
 * trace info, each set and read through plain accessors, with the byte array kept by reference.
 */
package com.meituan.sankuai.navisdk.api.inside.model;

public class NaviRequestResult {
    private byte[] data;
    /**
     * Reads as -1 until setDataType is called, while resultCode starts at 0.
     */
    private int dataType = -1;
    private int resultCode;
    private TraceInfo traceInfo;

    public byte[] getData() {
        return this.data;
    }

    public int getDataType() {
        return this.dataType;
    }

    public int getResultCode() {
        return this.resultCode;
    }

    public TraceInfo getTraceInfo() {
        return this.traceInfo;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setTraceInfo(TraceInfo traceInfo) {
        this.traceInfo = traceInfo;
    }
}
