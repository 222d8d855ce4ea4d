package com.dianping.shield.node.cellnode;

/**
 * Told of an element's (T) appearance steps as the list scrolls.
 */
public interface MoveStatusEventListener<T> {
}
