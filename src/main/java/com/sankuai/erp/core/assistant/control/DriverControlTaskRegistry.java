/*
 * Maps each DriverControlType to a single shared ControlTask instance, filled once when the class
 * loads. Only EXIT_BITMAP_MODE is registered. getTask returns null for a null type and for any
 * type that has no entry.
 */
package com.sankuai.erp.core.assistant.control;

import com.sankuai.erp.core.bean.DriverControlType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 注册中心
 *
 */
public class DriverControlTaskRegistry {

    /**
     * Each caller of getTask receives the same task instance for a given type.
     */
    private static final Map<DriverControlType, DriverControlPlugin.ControlTask> TASKS;

    static {
        TASKS = new ConcurrentHashMap<>();
        TASKS.put(DriverControlType.EXIT_BITMAP_MODE, new ExitBitmapModeTask());
    }

    /**
     * 根据指令获取任务task
     *
     * @param type type
     * @return ControlTask
     */
    public static DriverControlPlugin.ControlTask getTask(DriverControlType type) {
        if(type == null) {
            return null;
        }

        return TASKS.get(type);
    }
}
