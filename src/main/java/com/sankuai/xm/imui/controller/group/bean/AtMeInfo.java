package com.sankuai.xm.imui.controller.group.bean;

/**
 * A message in a group session that mentions the current user (the session shows its @-state from a list of them).
 */
public class AtMeInfo {
}
