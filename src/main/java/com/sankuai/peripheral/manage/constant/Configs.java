/*
 * Reads the serial plan setting stored in ConfigCenter under PLAN_KEY, with the values new and
 * old.
 */
package com.sankuai.peripheral.manage.constant;

import com.sankuai.peripheral.config.ConfigCenter;

public class Configs {

    private Configs() {
        throw new UnsupportedOperationException("This is a utility class!");
    }

    public static final String PLAN_KEY = "peripheral.serial.plan";
    public static final String NEW_PLAN = "new";
    public static final String OLD_PLAN = "old";
    public static final String DEFAULT_PLAN = OLD_PLAN;

    public static boolean isNewPlan() {
        String filePlan = ConfigCenter.getConfig(PLAN_KEY);
        return NEW_PLAN.equals(filePlan);
    }

    /**
     * Any value other than exactly "new", including a missing one, counts as the old plan, so the
     * two checks are always opposite.
     */
    public static boolean isOldPlan() {
        String filePlan = ConfigCenter.getConfig(PLAN_KEY);
        return !NEW_PLAN.equals(filePlan);
    }
}
