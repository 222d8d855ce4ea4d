package com.dianping.shield.component.entity;

/**
 * The extra scroll area that a page of modules keeps above its list.
 */
public class ExtraScrollArea {
}
