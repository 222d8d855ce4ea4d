// Stand-in for the Shield page container's title bar: it shows as the page's content scrolls under it.
package com.dianping.shield.component.widgets;

import android.content.Context;
import android.widget.FrameLayout;

public class ScTitleBar extends FrameLayout {

    public ScTitleBar(Context context) {
        super(context);
    }

    /** Opaque once the content is scrolled by the threshold, clear at the top. */
    public void onContentOffsetChanged(int offsetY, int threshold) {
        setAlpha(threshold <= 0 ? 1f : Math.max(0f, Math.min(1f, (float) offsetY / threshold)));
    }

    /** A first item below the top (a negative position) shows the bar whole. */
    public void onFirstItemScroll(int position, int offset, boolean end) {
        if (position < 0) {
            setAlpha(1f);
        }
    }
}
