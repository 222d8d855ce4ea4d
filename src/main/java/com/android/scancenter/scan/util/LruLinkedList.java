/*
 * Bounded list that keeps at most capacity elements and evicts the oldest insertion once full.
 */
package com.android.scancenter.scan.util;

import androidx.annotation.NonNull;

import java.util.LinkedList;

public class LruLinkedList<E> {
  private int capacity = 5;

  private final LinkedList<E> items = new LinkedList<>();

  public LruLinkedList(int capacity) {
    this.capacity = capacity;
  }

  public void add(@NonNull E element) {
    // With capacity 3, adding a, b, c, d removes a from the head before appending d, leaving b, c,
    // d; contains does not reorder elements, and duplicates are kept.
    if (items.size() >= capacity) {
      items.remove();
    }

    items.offer(element);
  }

  public boolean contains(@NonNull E element) {
    return items.contains(element);
  }

  public E getFirst() {
    return items.getFirst();
  }

  public LinkedList<E> getItems() {
    return items;
  }

  public boolean isFull() {
    return items.size() == capacity;
  }

  public int size() {
    return items.size();
  }
}
