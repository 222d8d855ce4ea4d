package com.dianping.widget.view;

/**
 * The kinds of event a GA view dotter sends: a tap, a view (exposure) and a slide.
 */
public enum EventType {
    CLICK, VIEW, SLIDE
}
