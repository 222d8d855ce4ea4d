/*
 * Wraps a PieceAdapter without extra cells and adjusts link types at the edges of its group, as
 * judged by GroupManager. Both link methods treat their argument as a section index and find the
 * last or first non-empty section with isLastInSection and isFirstInSection. At the group's end
 * the link to the next piece is disabled and at its start the link to the previous one; elsewhere
 * a first section keeps a wrapped DISABLE or DEFAULT value and otherwise becomes LINK_TO_PREVIOUS.
 */
package com.dianping.agentsdk.adapter;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dianping.agentsdk.framework.LinkType;
import com.dianping.agentsdk.manager.GroupManager;
import com.dianping.agentsdk.sectionrecycler.section.PieceAdapter;

public class FinalPieceAdapter extends WrapperPieceAdapter {
    protected GroupManager groupManager;

    public FinalPieceAdapter(@NonNull Context context, PieceAdapter adapter, @NonNull GroupManager groupManager) {
        super(context, adapter, null);
        this.groupManager = groupManager;
    }

    @Override
    public LinkType.Next getNextLink(int position) {
        LinkType.Next next = super.getNextLink(position);
        // A wrapped LINK_UNSAFE_BETWEEN_GROUP is kept even at the group's end.
        if (isLastInSection(position)
                && groupManager.isLastInGroup(this)
                && next != LinkType.Next.LINK_UNSAFE_BETWEEN_GROUP) {
            return LinkType.Next.DISABLE_LINK_TO_NEXT;
        } else {
            return next;
        }
    }

    @Override
    public LinkType.Previous getPreviousLink(int position) {
        if (isFirstInSection(position)) {
            if (groupManager.isFirstInGroup(this)) {
                return LinkType.Previous.DISABLE_LINK_TO_PREVIOUS;
            } else if (super.getPreviousLink(position) == LinkType.Previous.DISABLE_LINK_TO_PREVIOUS
                    || super.getPreviousLink(position) == LinkType.Previous.DEFAULT) {
                return super.getPreviousLink(position);
            } else {
                return LinkType.Previous.LINK_TO_PREVIOUS;
            }
        } else {
            return super.getPreviousLink(position);
        }
    }

    public boolean isLastInSection(int position) {
        // True when no later section has items, e.g. counts 2, 0, 0 make section 0 last; for the
        // final section the loop never runs and the result is true.
        for (int i = position + 1; i < getSectionCount(); i++) {
            if (getItemCount(i) > 0) {
                return false;
            }
        }

        return true;
    }

    public boolean isFirstInSection(int position) {
        for (int i = position - 1; i >= 0; i--) {
            if (getItemCount(i) > 0) {
                return false;
            }
        }

        return true;
    }
}
