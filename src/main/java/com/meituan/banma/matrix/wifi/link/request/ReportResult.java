package com.meituan.banma.matrix.wifi.link.request;

import androidx.annotation.Keep;

import java.util.List;

/**
 * The server's answer to a report: the ids of the records it could not take.
 */
@Keep
public class ReportResult {

    private List<Long> failList;

    public List<Long> getFailList() {
        return failList;
    }
}
