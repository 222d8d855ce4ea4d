package com.sankuai.xm.imui.controller.group.bean;

/**
 * A member added to or removed from a group, with its app.
 */
public class AppMemberInfo {
}
