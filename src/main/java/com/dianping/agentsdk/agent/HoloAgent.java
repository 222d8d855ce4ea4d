package com.dianping.agentsdk.agent;

import com.dianping.agentsdk.framework.AgentInterface;
import com.dianping.shield.bridge.feature.ShieldGlobalFeatureInterface;

/**
 * The agent SDK's base agent: an agent of a Shield page, named, giving its section cell.
 */
public abstract class HoloAgent implements AgentInterface {

    private ShieldGlobalFeatureInterface feature;

    /** The features of the page that shows this agent, as its host gives them; null before. */
    public ShieldGlobalFeatureInterface getFeature() {
        return feature;
    }

    public void setFeature(ShieldGlobalFeatureInterface feature) {
        this.feature = feature;
    }
}
