/*
 * Null-tolerant list helpers plus set-style operations that each return a new list copied from a,
 * keeping a's order and duplicates.
 */
package com.sankuai.android.spawn.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class CollectionUtils {
  public static <T> List<T> newArrayList(T... elements) {
    return (elements == null) ? null : new ArrayList<>(Arrays.asList(elements));
  }

  public static <T> boolean isNullOrEmpty(List<T> list) {
    return list == null || list.isEmpty();
  }

  public static <T> int sizeOf(List<T> list) {
    return list == null ? 0 : list.size();
  }

  public static <T> void addAllItems(List<T> list, T... items) {
    list.addAll(Arrays.asList(items));
  }

  public static <T> boolean containsItem(T item, List<T> list) {
    return item != null && !isNullOrEmpty(list) && list.contains(item);
  }

  public static <T> List<T> intersect(List<T> a, List<T> b) {
    // Collections.copy needs a destination at least as long as a, hence the list pre-filled with
    // a.size() nulls.
    List<T> intersection = new ArrayList<>(Arrays.asList((T[]) new Object[a.size()]));
    Collections.copy(intersection, a);
    intersection.retainAll(b);
    return intersection;
  }

  public static <T> List<T> union(List<T> a, List<T> b) {
    List<T> union = new ArrayList<>(Arrays.asList((T[]) new Object[a.size()]));
    Collections.copy(union, a);
    // Removing b's items before appending b keeps shared items from appearing twice: [1,2,2] and
    // [2,3] give [1,2,3].
    union.removeAll(b);
    union.addAll(b);
    return union;
  }

  public static <T> List<T> symmetricDifference(List<T> a, List<T> b) {
    List<T> union = union(a, b);
    // Example: [1,2] and [2,3] give union [1,2,3] minus [2], so [1,3].
    union.removeAll(intersect(a, b));
    return union;
  }
}
