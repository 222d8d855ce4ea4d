/*
 * Case metadata record, serialized to JSON through BaseRecordData.toJson and always tagged with
 * type 97 so readers can pick these lines out. CaseExtraInfoUtil fills caseFileDir and mDesc after
 * parsing.
 */
package com.meituan.sankuai.navisdk.playback.utils;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * 当 type = CASE_EXTRA_INFO 时的 json info
 */

@Keep
public class BaseRecordCaseExtraInfo extends BaseRecordData implements Serializable {

    public static final int CASE_EXTRA_INFO = 97;

    public long naviCaseStartTime;
    public long naviCaseEndTime;

    public int playbackVersion;

    public String caseId;


    public int type = CASE_EXTRA_INFO;

    public String caseFileDir;

    /**
     * Transient, so Gson and Java serialization skip it; the display label lives only in memory.
     */
    public transient String mDesc;

    public BaseRecordCaseExtraInfo(String caseId) {
        this.caseId = caseId;
    }
}
