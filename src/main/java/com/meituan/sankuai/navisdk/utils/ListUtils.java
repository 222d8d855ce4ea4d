package com.meituan.sankuai.navisdk.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class ListUtils {

    /**
     * 设置数组元素值
     *
     * @param array 目标数组
     * @param index 目标index
     * @param item  数组元素值
     */
    public static <T> void setArrayElement(T[] array, int index, T item) {
        // A null array or an index outside 0..length-1 is ignored without an error.
        if (array == null || array.length <= index || index < 0) {
            return;
        }

        array[index] = item;
    }

    /**
     * 安全的截取list中的元素
     *
     * @param list
     * @param startIndex 起始索引 list[startIndex]
     * @param endIndex   结束索引 list[endIndex-1]
     * @return 如果list不存在或者startIndex与EndIndex不合法, 则返回null, 否则返回list[startIndex:EndIndex-1]
     */
    public static <T> List<T> subList(List<T> list, int startIndex, int endIndex) {
        // Clamps endIndex to the size and startIndex to 0, then copies. For size 5, (-2, 9) gives
        // elements 0..4, while (3, 3) or a null list gives null.
        if (endIndex > listSize(list)) {
            endIndex = listSize(list);
        }
        if (startIndex < 0) {
            startIndex = 0;
        }
        if (endIndex <= startIndex) {
            return null;
        }

        List<T> l = new ArrayList<>(endIndex - startIndex);
        while (startIndex < endIndex) {
            l.add(ListUtils.getListElement(list, startIndex));
            startIndex++;
        }
        return l;
    }

    /**
     * Null stays null. Otherwise the result is a new modifiable ArrayList, detached from the
     * array.
     */
    public static <T> List<T> arrayToList(T[] array) {
        if (array == null) {
            return null;
        }

        if (isArrayEmpty(array)) {
            return new ArrayList<>();
        }

        return new ArrayList<>(Arrays.asList(array));
    }

    /**
     * A null target matches a null slot. Otherwise equals is called on target, never on the
     * elements.
     */
    public static <T> boolean arrayContains(T[] array, T target) {
        if (array == null) {
            return false;
        }

        if (target == null) {
            for (int i = 0; i < array.length; i++) {
                if (array[i] == null) {
                    return true;
                }
            }
        } else {
            for (int i = 0; i < array.length; i++) {
                if (target.equals(array[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 拷贝数组
     *
     * @param src     原数组
     * @param srcPos  原数组起始索引
     * @param dst     目标子数组
     * @param dstPos  目标子数组起始索引
     * @param length  拷贝长度
     * @return 是否拷贝成功
     */
    public static <T> boolean copyArray(T[] src, int srcPos, T[] dst, int dstPos, int length) {
        // Returns false instead of throwing for null arrays, negative positions, a zero or
        // negative length, or a range past either end.
        if (src == null || dst == null || srcPos < 0 || dstPos < 0 || length <= 0) {
            return false;
        }

        if (srcPos + length > src.length || dstPos + length > dst.length) {
            return false;
        }

        System.arraycopy(src, srcPos, dst, dstPos, length);

        return true;
    }

    /**
     * Boxed so an out-of-range index can return null rather than a 0 that looks valid.
     */
    public static Integer getIntArrayElement(int[] array, int index) {
        if (array == null || array.length == 0 || index < 0 || index >= array.length) {
            return null;
        }

        return array[index];
    }

    public static <T> T getArrayElement(T[] array, int index) {
        if (array == null || array.length == 0 || index < 0 || index >= array.length) {
            return null;
        }

        return array[index];
    }

    public static <T> void addElement(List<T> list, T item) {
        if (list == null) {
            return;
        }
        list.add(item);
    }

    /**
     * Only list is null-checked. coll goes to addAll as given.
     */
    public static <T> void addAllElements(List<T> list, Collection<? extends T> coll) {
        if (list == null) {
            return;
        }
        list.addAll(coll);
    }

    public static <T> boolean listContains(List<T> list, T item) {
        if (list == null) {
            return false;
        }
        return list.contains(item);
    }

    /**
     *
     * @return the length of the float array
     */
    public static float floatArrayLength(float[] array) {
        return array == null ? 0 : array.length;
    }

    /**
     *
     * @return the size of the list
     */
    public static <T> int listSize(List<T> list) {
        return list == null ? 0 : list.size();
    }

    /**
     *
     * @return the length of the int array
     */
    public static int intArrayLength(int[] array) {
        return array == null ? 0 : array.length;
    }

    /**
     *
     * @return the length of the array
     */
    public static <T> int arrayLength(T[] array) {
        return array == null ? 0 : array.length;
    }

    /**
     *
     * @return the first item of the list
     */
    public static <T> T getFirstElement(List<T> list) {
        return getListElement(list, 0);
    }

    /**
     *
     * @return the first element of the array, or null.
     */
    public static <T> T getFirstArrayElement(T[] array) {
        return getArrayElement(array, 0);
    }

    /**
     *
     * @return the last element of the list, or null.
     */
    public static <T> T getLastElement(List<T> list) {
        if (list == null) {
            return null;
        }
        // For an empty list the index becomes -1, which getListElement turns into null.
        return getListElement(list, listSize(list) - 1);
    }

    /**
     *
     * @return the last element of the array, or null.
     */
    public static <T> T getLastArrayElement(T[] array) {
        if (array == null) {
            return null;
        }
        // For an empty array the index becomes -1, which getArrayElement turns into null.
        return getArrayElement(array, arrayLength(array) - 1);
    }

    /**
     *
     * @return true if the list is empty.
     */
    public static <T> boolean isListEmpty(List<T> list) {
        return listSize(list) <= 0;
    }

    /**
     *
     * @return true if the int array is empty
     */
    public static boolean isIntArrayEmpty(int[] array) {
        return intArrayLength(array) <= 0;
    }

    /**
     *
     * @return true if the array is null or empty
     */
    public static <T> boolean isArrayEmpty(final T[] array) {
        return arrayLength(array) <= 0;
    }

    /**
     *
     * @return true if list is not null ， and not empty
     */
    public static boolean isListNotEmpty(List list) {
        return list != null && !list.isEmpty();
    }

    /**
     *
     * @return true if set is not null ， and not empty
     */
    public static boolean isSetNotEmpty(Set set) {
        return set != null && !set.isEmpty();
    }

    /**
     * 获取list[index]
     *
     * @param list  用户传入的list
     * @param index 数组下标
     * @param <T>   返回数组元素类型
     * @return 如果list为空或者index pos小于0或者>=list.size()，则将返回null，否则将返回list[index]
     */
    public static <T> T getListElement(List<T> list, int index) {
        // Null for a null or empty list or an index outside 0..size-1. A stored null element also
        // returns null, so the two cases look the same.
        if (list == null || isListEmpty(list) || index < 0 || index >= list.size()) {
            return null;
        }
        return list.get(index);
    }

    /**
     * Null unless the list holds exactly one element.
     */
    public static <T> T getSingleElement(List<T> list) {
        if (ListUtils.listSize(list) != 1) {
            return null;
        }
        return getListElement(list, 0);
    }


    public static <T> T getLastItem(List<T> list) {
        if (!isListNotEmpty(list)) {
            return null;
        }
        return list.get(list.size() - 1);
    }

    /**
     * Null for a null list or a bad index. Removing a stored null element also returns null.
     */
    public static <T> T removeAt(List<T> list, int index) {
        if (list == null || list.isEmpty()) {
            return null;
        }

        if (index < 0 || index >= list.size()) {
            return null;
        }

        return list.remove(index);
    }

    /**
     * ArrayList.toArray() 会返回Object[].
     * 写成 (T[])list.toArray() 则会异常
     *      java.lang.ClassCastException: [Ljava.lang.Object; cannot be cast to [Ljava.lang.String;
     * 需要指定 方法如下:
     * @param list
     * @param array 一定要指定数组类型
     * @param <T> 数组元素对应的类型
     * @return
     */
    public static <T> T[] toArray(List<T> list, T[] array) {
        // The passed array fixes the runtime element type. If it is large enough it is filled and
        // returned, otherwise a new array of that type is made.
        if (list == null || array == null) {
            return null;
        }
        return list.toArray(array);
    }

    /**
     * 同 {@link com.meituan.sankuai.navisdk.utils.ListUtils#getListElement(List, int)}
     */
    public static <T> T getListItem(List<T> list, int index) {
        return getListElement(list, index);
    }
    /**
     * 同 {@link com.meituan.sankuai.navisdk.utils.ListUtils#getArrayElement(Object[], int)}
     */
    public static <T> T getArrayItem(T[] array, int index) {
        return getArrayElement(array, index);
    }
}
