/*
 * Three priority constants for device checkers, spaced 20 apart; the throwing constructor blocks
 * instantiation even through reflection.
 */
package com.sankuai.peripheral.manage.constant;

/**
 * Description : 设备校验器的优先级，值越大越先执行
 */
public class CheckPriority {
    private CheckPriority() {
        throw new UnsupportedOperationException("This is a utility class!");
    }

    public static final int LOW = 20;
    public static final int NORMAL = 40;
    public static final int HIGH = 60;
}
