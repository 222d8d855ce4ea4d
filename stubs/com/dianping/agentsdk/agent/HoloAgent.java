// Stand-in for the agent SDK's base agent: an agent of a Shield page, named, giving its section cell.
package com.dianping.agentsdk.agent;

import com.dianping.agentsdk.framework.AgentInterface;

public abstract class HoloAgent implements AgentInterface {
}
