/*
 * Reports hot zones per agent. setStatusInterface fixes the observed agent names, optionally with
 * a node partial string as prefix. reportHotZones maps each reported node to the agent that owns
 * its cell and keeps the zones whose agent name starts with an observed name. It then passes the
 * kept list, or every zone when no names are observed, to the status interface with the scroll
 * direction.
 */
package com.dianping.shield.node.adapter;

import com.dianping.agentsdk.framework.AgentInterface;
import com.dianping.shield.entity.HotZoneYRange;
import com.dianping.shield.entity.ScrollDirection;
import com.dianping.shield.feature.HotZoneStatusInterface;
import com.dianping.shield.node.adapter.hotzone.AgentHotZoneInfo;
import com.dianping.shield.node.adapter.hotzone.HotZoneInfo;
import com.dianping.shield.node.adapter.hotzone.HotZoneLocation;
import com.dianping.shield.node.adapter.status.ViewLocationRectInterface;
import com.dianping.shield.node.cellnode.ShieldDisplayNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class HotZoneAgentManager extends HotZoneManager {
    private HotZoneStatusInterface statusInterface;
    private ArrayList<AgentHotZoneInfo> allHotZones = new ArrayList<>();
    private ArrayList<AgentHotZoneInfo> filteredHotZones = new ArrayList<>();
    private Set<String> agentNames;

    public HotZoneAgentManager(ViewLocationRectInterface viewLocationRectInterface) {
        super(viewLocationRectInterface);
    }

    /**
     * With a partial string p, each observed name a becomes p@a; with null, the interface's set is
     * used as returned. This must be called before reports, since reportHotZones returns early
     * while no interface is set.
     */
    void setStatusInterface(HotZoneStatusInterface statusInterface, String nodePartialString) {
        this.statusInterface = statusInterface;

        if (nodePartialString != null) {
            Set<String> partialAgentNames = new HashSet<>();
            for (String agentName : statusInterface.getObservedAgentNames()) {
                partialAgentNames.add(nodePartialString + "@" + agentName);
            }
            agentNames = partialAgentNames;
        } else {
            agentNames = statusInterface.getObservedAgentNames();
        }
    }

    @Override
    public HotZoneYRange getYRange() {
        if (statusInterface != null) {
            return statusInterface.getAgentHotZoneYRange();
        }
        return null;
    }

    @Override
    public void reportHotZones(ArrayList<HotZoneInfo> hotZoneLocationBeans, ScrollDirection scrollDirection) {
        if (hotZoneLocationBeans.size() == 0 || statusInterface == null) {
            return;
        }
        // Both lists are fields cleared at the start of each report, so the interface receives the
        // same list objects every time, and they are emptied on the next call.
        allHotZones.clear();
        filteredHotZones.clear();

        for (int i = 0; i < hotZoneLocationBeans.size(); i++) {
            HotZoneInfo locationBean = hotZoneLocationBeans.get(i);
            HotZoneLocation hotZoneLocation = locationBean.location;
            ShieldDisplayNode shieldDisplayNode = locationBean.node;
            // A null node ends the loop, so every later entry is dropped as well.
            if (shieldDisplayNode == null) {
                break;
            }
            AgentInterface agent = shieldDisplayNode.rowParent.sectionParent.cellParent.owner;
            AgentHotZoneInfo agentHotZoneInfo = new AgentHotZoneInfo(agent.getAgentName(), hotZoneLocation);

            // Matching is by prefix. A zone whose agent name starts with several observed names is
            // added only once.
            for (String agentName : agentNames) {
                if (agent.getAgentName().startsWith(agentName)) {
                    filteredHotZones.add(agentHotZoneInfo);
                    break;
                }
            }
            allHotZones.add(agentHotZoneInfo);
        }

        // An empty name set means no filtering.
        if (agentNames.size() > 0) {
            statusInterface.onAgentHotZoneChanged(filteredHotZones, scrollDirection);
        } else {
            statusInterface.onAgentHotZoneChanged(allHotZones, scrollDirection);
        }
    }
}
