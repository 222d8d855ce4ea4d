package com.meituan.sankuai.navisdk.api.inside.model;

/**
 * GPS signal strength as the navigation engine reports it, from 0 (no signal) to 4 (strong).
 */
public class GpsQualityStatus {

    public static final int NONE = 0;
    public static final int WEAK = 1;
    public static final int MEDIUM = 2;
    public static final int GOOD = 3;
    public static final int STRONG = 4;

    private GpsQualityStatus() {
    }

    /**
     * Text shown for a strength; a value outside 0 to 4 is shown as unknown with its number.
     */
    public static String getDescription(int quality) {
        switch (quality) {
            case NONE:
                return "GPS:无信号";
            case WEAK:
                return "GPS:弱";
            case MEDIUM:
                return "GPS:中";
            case GOOD:
                return "GPS:良好";
            case STRONG:
                return "GPS:强";
            default:
                return "GPS:未知(" + quality + ")";
        }
    }
}
