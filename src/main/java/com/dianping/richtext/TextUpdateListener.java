package com.dianping.richtext;

/**
 * Told when a span's content changed (an image arrived) so the text is drawn again.
 */
public interface TextUpdateListener {
    void update();
}
