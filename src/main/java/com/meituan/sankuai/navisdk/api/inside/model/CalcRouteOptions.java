/*
 * Carries the inputs for one route calculation: the travel mode, plus optional driver details,
 * extra key/value data, a priority and a route type. The static factories forRiding, forDriving
 * and forWalking each fix the mode. The first two pass their int through the private create helper
 * into routeType, while forWalking leaves routeType at 0. The other fields start as null or 0 and
 * are filled by setters before the object is used.
 */
package com.meituan.sankuai.navisdk.api.inside.model;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.tbt.model.constant.NaviRouteMode;

import java.util.Map;

public class CalcRouteOptions {

    /**
     * The flags are distinct bits (0, 1 and 1 << 1 = 2), so FIRST | SECOND gives 3 and each bit
     * can still be tested on its own.
     */
    public static final int ROUTE_FLAG_NONE = 0;

    public static final int ROUTE_FLAG_FIRST = 1;

    public static final int ROUTE_FLAG_SECOND = 1 << 1;

    /**
     * 导航模式,用于区分分别进行骑行、行车、步行路径规划
     */
    public NaviRouteMode routeMode;

    private DriverRouteOption driverRouteOption;
    private Map<String, Object> extras;
    private int priority;
    private int routeType = 0;

    public CalcRouteOptions(NaviRouteMode routeMode) {
        this.routeMode = routeMode;
    }

    public static CalcRouteOptions forRiding(int routType) {
        NaviRouteMode mode = NaviRouteMode.Riding;
        CalcRouteOptions routeOptions = create(routType, mode);
        return routeOptions;
    }

    @NonNull
    private static CalcRouteOptions create(int routType, NaviRouteMode mode) {
        CalcRouteOptions options = new CalcRouteOptions(mode);
        options.routeType = routType;
        return options;
    }

    public static CalcRouteOptions forDriving(int routType) {
        NaviRouteMode mode = NaviRouteMode.Driving;
        CalcRouteOptions routeOptions = create(routType, mode);
        return routeOptions;
    }

    public static CalcRouteOptions forWalking() {
        NaviRouteMode mode = NaviRouteMode.Walking;
        CalcRouteOptions routeOptions = new CalcRouteOptions(mode);
        return routeOptions;
    }

    public DriverRouteOption getDriverRouteOption() {
        return driverRouteOption;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public int getPriority() {
        return priority;
    }

    public int getRouteType() {
        return routeType;
    }

    public void setDriverRouteOption(DriverRouteOption driverRouteOption) {
        this.driverRouteOption = driverRouteOption;
    }

    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setRouteType(int routeType) {
        this.routeType = routeType;
    }
}
