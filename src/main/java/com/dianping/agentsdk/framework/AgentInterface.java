package com.dianping.agentsdk.framework;

/**
 * An agent: one module of a Shield page, registered by its class.
 */
public interface AgentInterface {

    String getAgentName();
}
