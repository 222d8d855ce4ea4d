package com.dianping.shield.feature;

import com.dianping.shield.entity.HotZoneYRange;
import com.dianping.shield.entity.ScrollDirection;
import com.dianping.shield.node.adapter.hotzone.AgentHotZoneInfo;

import java.util.ArrayList;
import java.util.Set;

/**
 * An agent that watches a hot zone of its page: the agents whose items it watches (none for all)
 * and the zone; it hears where those items stand whenever that changes.
 */
public interface HotZoneStatusInterface {

    Set<String> getObservedAgentNames();

    HotZoneYRange getAgentHotZoneYRange();

    void onAgentHotZoneChanged(ArrayList<AgentHotZoneInfo> hotZones, ScrollDirection scrollDirection);
}
