package com.dianping.shield.node.cellnode;

/**
 * Told when a row's view is attached to or detached from the list.
 */
public interface ViewAttachDetachInterface {
}
