/*
 * Plain JSON model holding a flag, a channel and bundle names, which ResEntity_TurboTool reads and
 * writes.
 */
package com.sankuai.meituan.ipredownload;

import androidx.annotation.Keep;

import com.meituan.android.turbo.annotations.JsonType;

import java.util.List;

@Keep
@JsonType
public class ResEntity {

    public boolean isDDD;

    public String channel;

    public List<String> bundleNameList;
}
