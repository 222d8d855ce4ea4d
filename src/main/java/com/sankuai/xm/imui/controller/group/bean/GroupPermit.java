package com.sankuai.xm.imui.controller.group.bean;

/**
 * One permission of a group member.
 */
public class GroupPermit {
}
