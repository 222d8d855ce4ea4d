/*
 * Keeps a circular doubly linked list around one sentinel node, head, whose value is null and
 * which links to itself when the list is empty. Callers can keep the returned nodes, unlink them
 * later, or relink them at either end with linkFirst and linkLast without allocating. first and
 * last turn the sentinel into null, and both iterators walk from head until they come back to it.
 */
package com.dianping.util;

import java.util.Iterator;

public class LinkedList<T> implements Iterable<T> {

  private LinkedListNode<T> head;

  public LinkedList() {
    head = new LinkedListNode<T>(null, null, null);
    // With both links on head itself, head.next == head marks an empty list, so linking never
    // needs a null check.
    head.prev = head;
    head.next = head;
  }

  public void clear() {
    // Unlinks from the tail until last() meets the sentinel and returns null.
    for (LinkedListNode<T> n = last(); n != null; n = last()) {
      n.unlink();
    }
    head.prev = head;
    head.next = head;
  }

  public LinkedListNode<T> linkFirst(LinkedListNode<T> n) {
    n.next = head.next;
    n.prev = head;
    head.next = n;
    n.next.prev = n;
    return n;
  }

  public LinkedListNode<T> addFirst(T v) {
    LinkedListNode<T> n = new LinkedListNode<T>(v, head.next, head);
    n.prev.next = n;
    n.next.prev = n;
    return n;
  }

  public LinkedListNode<T> linkLast(LinkedListNode<T> n) {
    n.next = head;
    n.prev = head.prev;
    n.prev.next = n;
    n.next.prev = n;
    return n;
  }

  public LinkedListNode<T> addLast(T v) {
    LinkedListNode<T> n = new LinkedListNode<T>(v, head, head.prev);
    n.prev.next = n;
    n.next.prev = n;
    return n;
  }

  public String toString() {
    StringBuffer b = new StringBuffer();
    boolean f = false;
    for (Object o : this) {
      if (f) {
        b.append(", ");
      } else {
        b.append('[');
        f = true;
      }
      b.append(String.valueOf(o));
    }
    // An empty list never enters the loop, so the opening bracket is added here and the result is
    // "[]".
    return (f ? b : b.append('[')).append(']').toString();
  }

  public Iterator<T> iterator() {
    return new Iterator<T>() {
      LinkedListNode<T> current = head;

      public T next() {
        current = current.next;
        return current.value;
      }

      public boolean hasNext() {
        return current.next != head;
      }

      public void remove() {
        // unlink leaves the removed node's own next link unchanged, so the following next() still
        // reaches the right node.
        current.unlink();
      }
    };
  }

  public LinkedListNode<T> first() {
    LinkedListNode<T> n = head.next;
    if (n == head) {
      return null;
    }
    return n;
  }

  public LinkedListNode<T> last() {
    LinkedListNode<T> n = head.prev;
    if (n == head) {
      return null;
    }
    return n;
  }

  public Iterator<LinkedListNode<T>> nodes() {
    return new Iterator<LinkedListNode<T>>() {
      LinkedListNode<T> current = head;

      public LinkedListNode<T> next() {
        return current = current.next;
      }

      public boolean hasNext() {
        return current.next != head;
      }

      public void remove() {
        current.unlink();
      }
    };
  }

}
