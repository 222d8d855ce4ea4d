/*
 * Single agent type that combines the lifecycle callbacks with access to the manager's shared
 * services.
 */
package com.meituan.sankuai.navisdk.shild;

import com.meituan.sankuai.navisdk.shild.lifecycle.IAgentLifeCycle;

public interface IAgent extends IAgentLifeCycle, IAgentManager {

}
