package com.dianping.richtext;

/**
 * A text view that handles taps on its links (LinkActionSpan) itself.
 */
public interface LinkActionListener {
    void onClick(String url, String action);
}
