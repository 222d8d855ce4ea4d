package com.sankuai.xm.network.analyse;

/** What one HTTP attempt met: the exception it ended with and the network it ran on. */
public class HttpInfo {
    private String exceptionClass;
    private String exceptionMessage;
    private int networkState;
    private int networkType;

    public void setExceptionClass(String exceptionClass) {
        this.exceptionClass = exceptionClass;
    }

    public void setExceptionMessage(String exceptionMessage) {
        this.exceptionMessage = exceptionMessage;
    }

    public void setNetworkState(int networkState) {
        this.networkState = networkState;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }
}
