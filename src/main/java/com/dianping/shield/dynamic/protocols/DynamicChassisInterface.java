package com.dianping.shield.dynamic.protocols;

import android.content.Context;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.PageContainerInterface;

/**
 * The chassis a dynamic page stands on: its context, its page container and its agent.
 */
public interface DynamicChassisInterface {

    Context hostContext();

    PageContainerInterface pageContainer();

    HoloAgent holoAgent();
}
