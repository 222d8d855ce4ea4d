package com.dianping.shield.node.cellnode;

/**
 * A step in how much of a row is on screen: its first pixel comes in (PARTLY_APPEAR), all of it is
 * in (FULLY_APPEAR), part of it goes out (FULLY_DISAPPEAR), its last pixel goes out
 * (PARTLY_DISAPPEAR).
 */
public enum AppearanceEvent {
    PARTLY_APPEAR,
    FULLY_APPEAR,
    FULLY_DISAPPEAR,
    PARTLY_DISAPPEAR;

    /**
     * The steps a row takes from one status to another, in order: from out of sight to all in
     * sight it first partly appears, then fully; back out, it first stops being fully shown, then
     * goes. Null when the status did not change (or either is unknown).
     */
    public static AppearanceEvent[] fromStatusChange(AppearanceStatus oldStatus, AppearanceStatus newStatus) {
        if (oldStatus == null || newStatus == null || oldStatus == newStatus) {
            return null;
        }
        switch (oldStatus) {
            case INVISIBLE:
                return newStatus == AppearanceStatus.FULLY_VISIBLE
                        ? new AppearanceEvent[]{PARTLY_APPEAR, FULLY_APPEAR}
                        : new AppearanceEvent[]{PARTLY_APPEAR};
            case PARTLY_VISIBLE:
                return newStatus == AppearanceStatus.FULLY_VISIBLE
                        ? new AppearanceEvent[]{FULLY_APPEAR}
                        : new AppearanceEvent[]{PARTLY_DISAPPEAR};
            default:
                return newStatus == AppearanceStatus.PARTLY_VISIBLE
                        ? new AppearanceEvent[]{FULLY_DISAPPEAR}
                        : new AppearanceEvent[]{FULLY_DISAPPEAR, PARTLY_DISAPPEAR};
        }
    }
}
