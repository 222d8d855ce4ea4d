package com.dianping.picassomodule.widget.scroll;

/**
 * Listens for taps on the scroll widget's items; a scroll style takes one (no caller names its call).
 */
public interface OnItemClickListener {
}
