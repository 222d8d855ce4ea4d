package com.dianping.agentsdk.framework;

/**
 * The features a Shield page hands its agents (one per page of a composed page).
 */
public interface FeatureBridgeInterface {
}
