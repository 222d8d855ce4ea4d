package com.dianping.agentsdk.manager;

import com.dianping.agentsdk.sectionrecycler.section.PieceAdapter;

/**
 * The page's agents' adapters in their groups: whether an adapter opens or closes its group.
 */
public interface GroupManager {

    boolean isFirstInGroup(PieceAdapter adapter);

    boolean isLastInGroup(PieceAdapter adapter);
}
