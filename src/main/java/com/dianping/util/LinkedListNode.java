/*
 * Holds one value with prev and next links for LinkedList and a timestamp that MemCache sets;
 * unlink joins the two neighbours but leaves this node's own links as they were.
 */
package com.dianping.util;

public class LinkedListNode<T> {

  public LinkedListNode<T> prev;

  public LinkedListNode<T> next;

  public T value;

  public long timestamp;

  public LinkedListNode(T value, LinkedListNode<T> next, LinkedListNode<T> prev) {
    this.value = value;
    this.next = next;
    this.prev = prev;
  }

  public void unlink() {
    prev.next = next;
    next.prev = prev;
  }

  public String toString() {
    return String.valueOf(value);
  }

}
