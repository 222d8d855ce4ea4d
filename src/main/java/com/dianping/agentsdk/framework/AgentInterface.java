package com.dianping.agentsdk.framework;

/**
 * An agent: one module of a Shield page, registered by its class.
 */
public interface AgentInterface {

    String getAgentName();

    /** The cell the page shows for this agent; an agent without one shows nothing. */
    default SectionCellInterface getSectionCellInterface() {
        return null;
    }
}
