/*
 * Holds one process-wide IManagerInterface; setManager must run before getManager, which throws
 * IllegalStateException while no manager, or null, has been set.
 */
package com.meituan.epassport.base.manage;

public class ManagerHelper {
    private static IManagerInterface manager;

    public static IManagerInterface getManager() {
        if (manager != null) {
            return manager;
        }
        throw new IllegalStateException("EpassportAccountManager not initialized!");
    }

    public static void setManager(IManagerInterface manager) {
        ManagerHelper.manager = manager;
    }
}
