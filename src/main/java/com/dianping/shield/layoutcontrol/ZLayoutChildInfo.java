package com.dianping.shield.layoutcontrol;

import com.dianping.shield.node.cellnode.InnerHoverInfo;
import com.dianping.shield.node.cellnode.ShieldDisplayNode;

/**
 * Where the hover layout places a child: its layer (fixed floats, or floats that move with the
 * list), its order in that layer, its gravity and vertical offset, and the node it shows.
 */
public class ZLayoutChildInfo {

    public enum HoverLayer {
        NORMAL_FLOATVIEW_LAYER,
        SCROLL_FLOATVIEW_LAYER
    }

    public HoverLayer hoverLayer;
    public InnerHoverInfo.HoverType hoverType;
    public int index;
    public int gravity;
    public int offsetY;
    public ShieldDisplayNode node;
}
