/*
 * Copies road name, icon type and distance out of an engine JoinAction into public fields at
 * construction.
 */
package com.meituan.sankuai.navisdk.tbt.model;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.meituan.sankuai.map.navi.naviengine.model.JoinAction;

@Keep
public class MtJoinAction {
    public String roadName;
    public int iconType;
    public int dist;

    public MtJoinAction(@NonNull JoinAction joinAction) {
        roadName = joinAction.getRoadName();
        iconType = joinAction.getIconType();
        dist = joinAction.getDist();
    }
}
