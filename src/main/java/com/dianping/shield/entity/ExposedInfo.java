package com.dianping.shield.entity;

import com.dianping.agentsdk.sectionrecycler.section.PieceAdapter;

import java.util.Objects;

/**
 * A row on screen after a scroll: its piece adapter and its details. Two infos are equal when
 * they name the same adapter and the same details.
 */
public class ExposedInfo {

    public PieceAdapter adapter;

    public ExposedDetails details = new ExposedDetails();

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ExposedInfo)) {
            return false;
        }
        ExposedInfo other = (ExposedInfo) o;
        return adapter == other.adapter && Objects.equals(details, other.details);
    }

    @Override
    public int hashCode() {
        return Objects.hash(System.identityHashCode(adapter), details);
    }
}
