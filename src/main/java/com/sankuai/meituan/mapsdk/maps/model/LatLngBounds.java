/*
 * A latitude/longitude box given by its south-west and north-east corners, with a builder that
 * widens the box to cover each included point. contains and isValid read the corners directly.
 */
package com.sankuai.meituan.mapsdk.maps.model;

public class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng point) {
        if (point == null) return false;
        // Edges are inclusive, so a point on the border counts as inside; both corners must be
        // non-null or this throws a NullPointerException.
        return point.latitude >= southwest.latitude && point.latitude <= northeast.latitude
                && point.longitude >= southwest.longitude && point.longitude <= northeast.longitude;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * The starting infinities let the first included point set all four edges at once.
         */
        private double south = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double west = Double.POSITIVE_INFINITY;
        private double east = Double.NEGATIVE_INFINITY;

        public Builder include(LatLng point) {
            if (point != null) {
                south = Math.min(south, point.latitude);
                north = Math.max(north, point.latitude);
                west = Math.min(west, point.longitude);
                east = Math.max(east, point.longitude);
            }
            return this;
        }

        /**
         * With no point included the corners hold infinities, and isValid is then false because
         * south (+infinity) lies above north (-infinity).
         */
        public LatLngBounds build() {
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }

    /** True when both corners are set and the south-west corner is not north of the north-east one. */
    public boolean isValid() {
        return southwest != null && northeast != null && southwest.latitude <= northeast.latitude;
    }
}
