package com.dianping.shield.node.adapter.status;

import android.graphics.Rect;

/**
 * The list whose items a location processor follows: the positions it shows now and where each
 * shown item's view lies, in the list's own coordinates.
 */
public interface ViewLocationRectInterface {

    /** The first position shown, or -1 when nothing is. */
    int getFirstVisiblePosition();

    /** The last position shown, or -1 when nothing is. */
    int getLastVisiblePosition();

    /** The bounds of the view at a shown position, or null when it has none. */
    Rect getViewRect(int position);
}
