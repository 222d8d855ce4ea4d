package com.dianping.shield.adapter;

import java.util.ArrayList;

/**
 * An adapter whose rows may stay on top of the list: the list of their top infos, or null.
 */
public interface TopInfoListProvider {

    ArrayList<TopPositionAdapter.TopInfo> getTopInfoList();
}
