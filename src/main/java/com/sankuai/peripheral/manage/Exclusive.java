/*
 * Identifies the holder of a device by type, model and a holder string, compared field by field so
 * two instances built from the same values are the same holder. ExclusiveManagerImpl relies on
 * that equality to let a holder re-acquire its device. The locked flag is set only through lock()
 * and plays no part in equality.
 */
package com.sankuai.peripheral.manage;

import com.sankuai.peripheral.manage.constant.DeviceType;

/**
 * 独占，用于保证同一台设备在同一时刻只能有一个控制实例。
 *
 */
public class Exclusive {


    @ValueDef(DeviceType.class)
    public final String deviceType;
    public final String deviceModel;    // manufacturer and product
    // 类似于进程名的东西，最好包含pid、进程名等可以唯一标识任务的信息
    public final String who;

    protected boolean locked = false;

    public Exclusive(String deviceType, String deviceModel, String who) {
        this.deviceType = deviceType;
        this.deviceModel = deviceModel;
        this.who = who;
    }

    /**
     * The model becomes manufacturer, a space, then product, so manufacturer M and product P give
     * "M P" and equal the three-argument form built with "M P".
     */
    public Exclusive(String deviceType, String manufacturer, String product, String who) {
        this(deviceType, manufacturer + " " + product, who);
    }

    public boolean isLocked() {
        return locked;
    }

    protected void lock() {
        locked = true;
    }

    @Override
    public String toString() {
        return "Exclusive{" +
                "deviceType='" + deviceType + '\'' +
                ", deviceModel='" + deviceModel + '\'' +
                ", who='" + who + '\'' +
                '}';
    }



    /**
     * Fields equal by value, with null equal only to null; locked is ignored, so a locked and an
     * unlocked instance with the same fields are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Exclusive)) return false;

        Exclusive exclusive = (Exclusive) o;

        if (deviceType != null ? !deviceType.equals(exclusive.deviceType) : exclusive.deviceType != null)
            return false;
        if (deviceModel != null ? !deviceModel.equals(exclusive.deviceModel) : exclusive.deviceModel != null)
            return false;
        return !(who != null ? !who.equals(exclusive.who) : exclusive.who != null);

    }

    /**
     * Uses the same three fields as equals, so equal instances hash alike.
     */
    @Override
    public int hashCode() {
        int result = deviceType != null ? deviceType.hashCode() : 0;
        result = 31 * result + (deviceModel != null ? deviceModel.hashCode() : 0);
        result = 31 * result + (who != null ? who.hashCode() : 0);
        return result;
    }

}
