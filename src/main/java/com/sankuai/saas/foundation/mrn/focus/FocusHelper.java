package com.sankuai.saas.foundation.mrn.focus;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * View-tree helpers of the key-focus navigation: finding views up and down the tree, reading
 * direction keys, and ordering candidates as they are laid out.
 */
public class FocusHelper {

    public static String getFocusDirectionName(int direction) {
        switch (direction) {
            case View.FOCUS_UP:
                return "FOCUS_UP";
            case View.FOCUS_DOWN:
                return "FOCUS_DOWN";
            case View.FOCUS_LEFT:
                return "FOCUS_LEFT";
            case View.FOCUS_RIGHT:
                return "FOCUS_RIGHT";
            case View.FOCUS_FORWARD:
                return "FOCUS_FORWARD";
            case View.FOCUS_BACKWARD:
                return "FOCUS_BACKWARD";
            default:
                return "FOCUS_UNKNOWN(" + direction + ")";
        }
    }

    /** The focus direction of a direction key, or 0 for any other key. */
    public static int getDirectionFromKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
                return View.FOCUS_UP;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return View.FOCUS_DOWN;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return View.FOCUS_LEFT;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return View.FOCUS_RIGHT;
            case KeyEvent.KEYCODE_TAB:
                return event.isShiftPressed() ? View.FOCUS_BACKWARD : View.FOCUS_FORWARD;
            default:
                return 0;
        }
    }

    public static boolean isConfirmKey(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_SPACE:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                return true;
            default:
                return false;
        }
    }

    /** Whether a child of the group (not the group itself) holds focus. */
    public static boolean hasChildFocus(ViewGroup group) {
        return group != null && group.getFocusedChild() != null;
    }

    /** Whether the view lies somewhere below the parent. */
    public static boolean isParentOf(ViewGroup parent, View child) {
        if (parent == null || child == null) {
            return false;
        }
        ViewParent current = child.getParent();
        while (current != null) {
            if (current == parent) {
                return true;
            }
            current = current.getParent();
        }
        return false;
    }

    /** The nearest ancestor of the view of the given type. */
    @SuppressWarnings("unchecked")
    public static <T> T findParent(View view, Class<T> type) {
        if (view == null) {
            return null;
        }
        ViewParent current = view.getParent();
        while (current != null) {
            if (type.isInstance(current)) {
                return (T) current;
            }
            current = current.getParent();
        }
        return null;
    }

    /** The view itself (when includeSelf) or its nearest ancestor that is a key view group. */
    public static MrnKeyViewGroup findMrnKeyViewGroup(View view, boolean includeSelf) {
        if (view == null) {
            return null;
        }
        if (includeSelf && view instanceof MrnKeyViewGroup) {
            return (MrnKeyViewGroup) view;
        }
        return findParent(view, MrnKeyViewGroup.class);
    }

    /** The nearest key view group holding both (one of them, if it holds the other). */
    public static MrnKeyViewGroup findCommonParentMrnFVG(MrnKeyViewGroup first, MrnKeyViewGroup second) {
        if (first == null || second == null) {
            return null;
        }
        for (MrnKeyViewGroup candidate = first; candidate != null; candidate = findParent(candidate, MrnKeyViewGroup.class)) {
            if (candidate == second || isParentOf(candidate, second)) {
                return candidate;
            }
        }
        return null;
    }

    /** The nearest ancestor key view group with the given node role. */
    public static ViewGroup findKeyViewParent(View view, String role) {
        MrnKeyViewGroup parent = findParent(view, MrnKeyViewGroup.class);
        while (parent != null) {
            if (role != null && role.equals(parent.mNodeRoleName)) {
                return parent;
            }
            parent = findParent(parent, MrnKeyViewGroup.class);
        }
        return null;
    }

    /** The first descendant of the given type, nearest levels first. */
    public static <T> T findChild(View root, Class<T> type) {
        if (!(root instanceof ViewGroup)) {
            return null;
        }
        Deque<View> queue = new ArrayDeque<>();
        addChildren((ViewGroup) root, queue);
        while (!queue.isEmpty()) {
            View view = queue.poll();
            if (type.isInstance(view)) {
                return type.cast(view);
            }
            if (view instanceof ViewGroup) {
                addChildren((ViewGroup) view, queue);
            }
        }
        return null;
    }

    /** The first descendant key view group with the given node role, nearest levels first. */
    public static MrnKeyViewGroup findChild(View root, String role) {
        if (!(root instanceof ViewGroup)) {
            return null;
        }
        Deque<View> queue = new ArrayDeque<>();
        addChildren((ViewGroup) root, queue);
        while (!queue.isEmpty()) {
            View view = queue.poll();
            if (view instanceof MrnKeyViewGroup && role != null && role.equals(((MrnKeyViewGroup) view).mNodeRoleName)) {
                return (MrnKeyViewGroup) view;
            }
            if (view instanceof ViewGroup) {
                addChildren((ViewGroup) view, queue);
            }
        }
        return null;
    }

    private static void addChildren(ViewGroup group, Deque<View> queue) {
        for (int i = 0; i < group.getChildCount(); i++) {
            queue.add(group.getChildAt(i));
        }
    }

    /** All descendants of the given type, in tree order. */
    public static <T> List<T> findChildViews(ViewGroup root, Class<T> type) {
        List<T> result = new ArrayList<>();
        collect(root, type, result);
        return result;
    }

    private static <T> void collect(ViewGroup group, Class<T> type, List<T> out) {
        if (group == null) {
            return;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                out.add(type.cast(child));
            }
            if (child instanceof ViewGroup) {
                collect((ViewGroup) child, type, out);
            }
        }
    }

    /**
     * Orders views[start, end) as they read on screen: rows from top to bottom (views whose
     * vertical extents overlap share a row), and within a row from left to right, or right to left
     * when isRtl. Positions are taken in root's coordinates.
     */
    public static void sort(View[] views, int start, int end, ViewGroup root, boolean isRtl) {
        int count = end - start;
        if (count < 2) {
            return;
        }
        final Map<View, Rect> rects = new HashMap<>();
        for (int i = start; i < end; i++) {
            View view = views[i];
            Rect rect = new Rect();
            view.getDrawingRect(rect);
            if (isParentOf(root, view)) {
                root.offsetDescendantRectToMyCoords(view, rect);
            }
            rects.put(view, rect);
        }
        Arrays.sort(views, start, end, new Comparator<View>() {
            @Override
            public int compare(View a, View b) {
                Rect ra = rects.get(a);
                Rect rb = rects.get(b);
                int byTop = ra.top - rb.top;
                return byTop != 0 ? byTop : ra.bottom - rb.bottom;
            }
        });
        // Group into rows, then order each row horizontally.
        int rowStart = start;
        int rowBottom = rects.get(views[start]).bottom;
        for (int i = start + 1; i <= end; i++) {
            if (i == end || rects.get(views[i]).top >= rowBottom) {
                sortRow(views, rowStart, i, rects, isRtl);
                if (i < end) {
                    rowStart = i;
                    rowBottom = rects.get(views[i]).bottom;
                }
            } else {
                rowBottom = Math.max(rowBottom, rects.get(views[i]).bottom);
            }
        }
    }

    private static void sortRow(View[] views, int start, int end, final Map<View, Rect> rects, final boolean isRtl) {
        Arrays.sort(views, start, end, new Comparator<View>() {
            @Override
            public int compare(View a, View b) {
                Rect ra = rects.get(a);
                Rect rb = rects.get(b);
                return isRtl ? rb.right - ra.right : ra.left - rb.left;
            }
        });
    }
}
