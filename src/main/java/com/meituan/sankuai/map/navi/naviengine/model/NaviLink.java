package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class NaviLink {
    /**
     * Road ID
     */
    long linkId;
    /**
     * Direction
     */
    int direction;
    /**
     * Start index of the road's points
     */
    int pointIndex;
    /**
     * Number of the road's points
     */
    int pointSize;
    /**
     * Road kinds
     */
    NaviLinkKind[] kinds;
    /**
     * Road attribute
     */
    NaviLinkProp[] props;
    /**
     * Road length
     */
    double linkLength;
    /**
     * Speed limit
     */
    int speedLimit;
    /**
     * Road names
     */
    NaviLinkName[] linkNames;


    /**
     * Traffic lights or not
     */
    boolean trafficLight;
    /**
     * Is it a backwards lane
     */
    boolean isRetrograde;

    /**
     * Road levels
     */
    NaviLinkLevel[] levels;
    public NaviLink() {

    }

    /**
     * Scans kinds in order and returns the first entry whose range contains routeIndex, so when
     * ranges overlap the earlier entry wins. A miss returns 0, which cannot be told apart from a
     * kind stored as 0. kinds, each entry and each entry's range must be non-null, or this throws
     * NullPointerException.
     */
    public int getNaviLinkKind(int routeIndex) {
        for (NaviLinkKind kind: kinds) {
            if (kind.range.Contain(routeIndex)) {
                return kind.kind;
            }
        }
        return 0;
    }

    /**
     * Uses the same first-match scan over levels. A miss returns 0, and levels must be non-null.
     */
    public int getNaviLinkLevel(int routeIndex) {
        for (NaviLinkLevel level: levels) {
            if (level.range.Contain(routeIndex)) {
                return level.level;
            }
        }
        return 0;
    }

    /**
     * Uses the same first-match scan over linkNames. A miss returns an empty string rather than
     * null.
     */
    public String getNaviLinkName(int routeIndex) {
        for (NaviLinkName linkName: linkNames) {
            if (linkName.range.Contain(routeIndex)) {
                return linkName.name;
            }
        }
        return "";
    }

    /**
     * On a match, returns the entry's own array, not a copy. On a miss, returns a new empty array
     * on each call.
     */
    public int[] getNaviLinkProp(int routeIndex) {
        for (NaviLinkProp prop: props) {
            if (prop.range.Contain(routeIndex)) {
                return prop.props;
            }
        }
        return new int[]{};
    }

    /**
     * @param linkId Road ID
     * @param direction Direction
     * @param pointIndex Start index of the road's points
     * @param pointSize Number of the road's points
     * @param kinds Road kinds
     * @param props Road attribute section
     * @param linkLength Road length
     * @param speedLimit Speed limit value
     * @param trafficLight Whether the road has traffic lights
     * @param isRetrograde Is it a reverse section?
     * @param linkNames Road names
     * @param levels Road levels
     */
    public NaviLink(long linkId, int direction, int pointIndex, int pointSize,
                    NaviLinkKind[] kinds, NaviLinkProp[] props, double linkLength, int speedLimit,
                    boolean trafficLight, boolean isRetrograde, NaviLinkName[] linkNames, NaviLinkLevel[] levels) {
        // The argument order puts trafficLight and isRetrograde before linkNames, which differs
        // from the field order, so positional calls must follow the signature.
        this.linkId = linkId;
        this.direction = direction;
        this.pointIndex = pointIndex;
        this.pointSize = pointSize;
        this.kinds = kinds;
        this.props = props;
        this.linkLength = linkLength;
        this.speedLimit = speedLimit;
        this.linkNames = linkNames;
        this.trafficLight = trafficLight;
        this.isRetrograde = isRetrograde;
        this.levels=levels;
    }


    public int getDirection() {
        return direction;
    }

    public NaviLinkKind[] getKinds() {
        return kinds;
    }

    public NaviLinkLevel[] getLevels() {
        return levels;
    }

    /**
     * Road ID
     */
    public long getLinkId() {
        return linkId;
    }


    public double getLinkLength() {
        return linkLength;
    }


    public NaviLinkName[] getLinkNames() {
        return linkNames;
    }


    public int getPointIndex() {
        return pointIndex;
    }


    public int getPointSize() {
        return pointSize;
    }


    public NaviLinkProp[] getProps() {
        return props;
    }


    public int getSpeedLimit() {
        return speedLimit;
    }


    public boolean isRetrograde() {
        return isRetrograde;
    }


    public boolean isTrafficLight() {
        return trafficLight;
    }


    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setKinds(NaviLinkKind[] kinds) {
        this.kinds = kinds;
    }


    public void setLevels(NaviLinkLevel[] levels) {
        this.levels = levels;
    }


    public void setLinkId(long linkId) {
        this.linkId = linkId;
    }


    /**
     * The int argument widens to the double field, so this setter can only give whole-number
     * lengths. The constructor accepts a double.
     */
    public void setLinkLength(int linkLength) {
        this.linkLength = linkLength;
    }


    public void setLinkNames(NaviLinkName[] linkInfos) {
        this.linkNames = linkInfos;
    }


    public void setPointIndex(int pointIndex) {
        this.pointIndex = pointIndex;
    }


    public void setPointSize(int pointSize) {
        this.pointSize = pointSize;
    }


    public void setProps(NaviLinkProp[] props) {
        this.props = props;
    }


    public void setRetrograde(boolean isRetrograde) {
        this.isRetrograde = isRetrograde;
    }



    public void setSpeedLimit(int speedLimit) {
        this.speedLimit = speedLimit;
    }

    public void setTrafficLight(boolean trafficLight) {
        this.trafficLight = trafficLight;
    }


}
