package com.dianping.shield.entity;

import java.util.Objects;

/**
 * Where a shown row stands in its piece adapter (section, position), what the page passed along,
 * and whether all of it is on screen (removed: it is past the partly-shown stage).
 */
public class ExposedDetails {

    public int section;

    public int position;

    public Object extra;

    public boolean removed;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ExposedDetails)) {
            return false;
        }
        ExposedDetails other = (ExposedDetails) o;
        return section == other.section && position == other.position && removed == other.removed
                && Objects.equals(extra, other.extra);
    }

    @Override
    public int hashCode() {
        return Objects.hash(section, position, extra, removed);
    }
}
