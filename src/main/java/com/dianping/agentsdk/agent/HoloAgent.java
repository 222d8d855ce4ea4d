package com.dianping.agentsdk.agent;

import com.dianping.agentsdk.framework.AgentInterface;

/**
 * The agent SDK's base agent: an agent of a Shield page, named, giving its section cell.
 */
public abstract class HoloAgent implements AgentInterface {
}
