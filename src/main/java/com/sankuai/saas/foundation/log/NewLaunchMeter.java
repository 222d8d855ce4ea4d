/*
 * Holds only the key string for the new launch meter and declares no methods.
 */
package com.sankuai.saas.foundation.log;

public interface NewLaunchMeter {

    String NEW_LAUNCH_METER_KEY = "new_launch_meter";
}
