/*
 * An immutable camera state (target, zoom, tilt, bearing) with a builder that can start from an
 * existing position and change single fields. equals and hashCode cover all four fields, so
 * positions can be compared to detect a change or used as map keys.
 */
package com.sankuai.meituan.mapsdk.maps.model;

public class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    /**
     * A camera looking straight down, north up.
     */
    public CameraPosition(LatLng target, float zoom) {
        this(target, zoom, 0f, 0f);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(CameraPosition position) {
        return new Builder(position);
    }

    public static final class Builder {
        private LatLng target;
        private float zoom;
        private float tilt;
        private float bearing;

        public Builder() {
        }

        /**
         * A null position leaves the builder at its defaults: a null target and 0 for zoom, tilt
         * and bearing.
         */
        public Builder(CameraPosition position) {
            if (position != null) {
                target = position.target;
                zoom = position.zoom;
                tilt = position.tilt;
                bearing = position.bearing;
            }
        }

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder tilt(float tilt) {
            this.tilt = tilt;
            return this;
        }

        public Builder bearing(float bearing) {
            this.bearing = bearing;
            return this;
        }

        /**
         * Each build makes a new position, so the builder can be changed and reused afterwards
         * without touching earlier results.
         */
        public CameraPosition build() {
            return new CameraPosition(target, zoom, tilt, bearing);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CameraPosition)) return false;
        CameraPosition other = (CameraPosition) o;
        // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // Float.floatToIntBits in hashCode, so equal positions always hash alike.
        return Float.compare(zoom, other.zoom) == 0 && Float.compare(tilt, other.tilt) == 0
                && Float.compare(bearing, other.bearing) == 0
                && (target == null ? other.target == null : target.equals(other.target));
    }

    @Override
    public int hashCode() {
        // The hash starts from the target (0 when null) and folds in the three floats with the
        // factor 31.
        int h = target != null ? target.hashCode() : 0;
        h = 31 * h + Float.floatToIntBits(zoom);
        h = 31 * h + Float.floatToIntBits(tilt);
        return 31 * h + Float.floatToIntBits(bearing);
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + ", tilt=" + tilt + ", bearing=" + bearing + "}";
    }
}
