/*
 * Immutable holder of a history query type plus start and end timestamps; with no setters, every
 * value is fixed at construction.
 */
package com.sankuai.xm.imui.session.entity;

public class HistoryMsgQueryParam {
    public final static int QUERY_TYPE_LATEST = 1;
    public final static int QUERY_TYPE_RANGE = 2;
    private int mQueryType;
    private long mHistoryStartStamp;
    private long mHistoryEndStamp;

    /**
     * Leaves both stamps at 0; nothing checks that the type is one of the two constants.
     */
    public HistoryMsgQueryParam(int mQueryType) {
        this.mQueryType = mQueryType;
    }

    /**
     * Takes the stamps as given, with no check that start is before end.
     */
    public HistoryMsgQueryParam(int mQueryType, long mHistoryStartStamp, long mHistoryEndStamp) {
        this.mQueryType = mQueryType;
        this.mHistoryStartStamp = mHistoryStartStamp;
        this.mHistoryEndStamp = mHistoryEndStamp;
    }

    public long getHistoryEndStamp() {
        return mHistoryEndStamp;
    }

    public long getHistoryStartStamp() {
        return mHistoryStartStamp;
    }

    public int getQueryType() {
        return mQueryType;
    }

    @Override
    public String toString() {
        return "HistoryMsgQueryParam{" +
                "mQueryType=" + mQueryType +
                ", mHistoryStartStamp=" + mHistoryStartStamp +
                ", mHistoryEndStamp=" + mHistoryEndStamp +
                '}';
    }
}
