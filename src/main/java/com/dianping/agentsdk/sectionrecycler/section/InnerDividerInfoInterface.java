/*
 * Supplies the DividerInfo for an item, given its section and position within that section.
 */
package com.dianping.agentsdk.sectionrecycler.section;

import com.dianping.agentsdk.framework.DividerInfo;

public interface InnerDividerInfoInterface {

    DividerInfo getDividerInfo(int section, int position);
}
