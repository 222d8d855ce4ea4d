package com.dianping.widget.view;

/**
 * The statistics user info a GA event carries, as GAProcessor hears it with each recorded event.
 */
public class GAUserInfo {
}
