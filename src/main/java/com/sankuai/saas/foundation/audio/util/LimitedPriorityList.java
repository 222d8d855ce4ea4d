/*
 * Keeps elements in a linked list ordered from highest to lowest priority, with equal priorities
 * in arrival order, so peekFirst and removeFirst yield the oldest element of the highest priority.
 * add, clear, peekFirst, remove and removeFirst hold one shared ReentrantLock. add inserts at a
 * computed position and then trims the list back to maxCapacity by evicting the oldest element of
 * the lowest priority. A capacity of zero disables trimming.
 */
package com.sankuai.saas.foundation.audio.util;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.framework.utils.Preconditions;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 背景：音频播报列表，需要支持优先级抢占，相同优先级排序啊，容量固定淘汰而策略
 * 实现：采用LinkList作数据结构存储，非AbstractSequentialList方式
 */
public class LimitedPriorityList<E> {

    private final Lock lock = new ReentrantLock();
    private final List<Node<E>> elementData;
    private final int maxCapacity;

    public LimitedPriorityList(int maxCapacity) {
        // Zero passes this check and means unlimited, because adjustCapacity trims only when
        // maxCapacity is positive.
        Preconditions.checkNonNegative(maxCapacity, "the limited priority list capacity must be a natural num");
        this.maxCapacity = maxCapacity;

        // 底层采用链表存储，故根据接口方法，本类禁止了get()方法的使用
        this.elementData = new LinkedList<>();
    }

    /**
     * 调整队列容量
     */
    private void adjustCapacity() {
        // Each pass evicts one node until the size falls to maxCapacity; after a single add, a
        // size of 4 against a capacity of 3 gives one eviction.
        if (maxCapacity > 0 && elementData.size() > maxCapacity) {
            int currentLz = elementData.size();
            for (int i = currentLz; i > maxCapacity; i--) {
                removeOldLowPriorityNode();
            }
        }
    }

    /**
     * 寻找插入节点的插入处位置
     */
    private int findInsertIndex(Node<E> newEle) {
        // contains uses Node.equals, so a duplicate means the same element at the same priority;
        // the same element at a different priority is still inserted.
        if (Constants.IGNORE_SAME_AUDIO && elementData.contains(newEle)) {
            // 音频插入策略，抛弃最新的音频
            return -1;
        }
        if (CollectionUtils.isEmpty(elementData)) {
            // 第一个元素的插入
            return 0;
        }

        // 1.找到第一个“插入节点”优先级大于“当前节点”优先级的点，即为插入处位置
        // 2.如果都大于，则index为最后一个，即尾部；
        int index = elementData.size();
        // Scanning for the first strictly lower priority places the new node after all equal ones,
        // which keeps arrival order. For example, priorities [5,3,3,1] and a new 3 give index 3,
        // just before the 1.
        for (int i = 0, length = elementData.size(); i < length; i++) {
            if (elementData.get(i).priority < newEle.priority) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * 移除老的低优先级元素，以达到容量控制
     */
    private void removeOldLowPriorityNode() {
        // The last node holds the lowest priority because the list stays in descending order, and
        // the first node with that priority is the oldest of them. That node can be the one just
        // added: with capacity 2, [5,3] and a new 1 evicts the 1, yet add still returns true.
        int lastLeastPriority = elementData.get(elementData.size() - 1).priority;
        // 由于存在相同优先级时的选择问题，所以还是要遍历
        for (int i = 0, l = elementData.size(); i < l; i++) {
            int priority = elementData.get(i).priority;
            if (priority == lastLeastPriority) {
                // 移除第一个遇到的值
                elementData.remove(i);
                break;
            }
        }
    }

    public boolean add(E e, int priority) {
        try {
            lock.lock();
            Node<E> newNode = new Node<>(e, priority);
            int insertIndex = findInsertIndex(newNode);
            // A negative index comes only from the duplicate rule; in that case nothing is
            // inserted and false is returned.
            boolean result = insertIndex >= 0;
            if (result) {
                elementData.add(insertIndex, newNode);
                adjustCapacity();
                dump();
            }
            return result;
        } finally {
            lock.unlock();
        }
    }

    public void clear() {
        try {
            lock.lock();
            elementData.clear();
        } finally {
            lock.unlock();
        }
    }

    @Nullable
    public Pair<E, Integer> peekFirst() {
        try {
            lock.lock();
            if (CollectionUtils.isEmpty(elementData)) {
                return null;
            }
            Node<E> node = elementData.get(0);
            return Pair.create(node.element, node.priority);
        } finally {
            lock.unlock();
        }
    }

    /**
     * 使用场景主要是可能不播放了
     */
    @Nullable
    public Pair<E, Integer> remove(E e) {
        try {
            lock.lock();
            Iterator<Node<E>> iterator = elementData.iterator();
            while (iterator.hasNext()) {
                Node<E> node = iterator.next();
                // Matches on the element alone, ignoring priority, and removes only the first
                // match in queue order.
                if (node.element.equals(e)) {
                    iterator.remove();
                    return Pair.create(node.element, node.priority);
                }
            }
            return null;
        } finally {
            lock.unlock();
        }
    }

    @Nullable
    public Pair<E, Integer> removeFirst() {
        try {
            lock.lock();
            if (CollectionUtils.isEmpty(elementData)) {
                return null;
            }
            Node<E> node = elementData.remove(0);
            return Pair.create(node.element, node.priority);
        } finally {
            lock.unlock();
        }
    }

    public void dump() {
        SaLogger.debug(Constants.LOG_SCENE, elementData.toString());
    }

    public int size() {
        return elementData.size();
    }

    /**
     * equals compares element and priority while hashCode uses the element only; the two stay
     * consistent because equal nodes share an element.
     */
    private static class Node<E> implements Comparable<Node<E>> {

        private final E element;
        private final int priority;

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (obj instanceof Node) {
                Node<E> node = (Node<E>) obj;
                return element.equals(node.element) && priority == node.priority;
            }
            return false;
        }

        private Node(E element, int priority) {
            this.element = element;
            this.priority = priority;
        }

        @Override
        public int compareTo(@NonNull Node o) {
            return this.priority - o.priority;
        }

        @Override
        public int hashCode() {
            return element.hashCode();
        }

        @Override
        public String toString() {
            return element.toString() + " -> " + priority;
        }
    }
}
