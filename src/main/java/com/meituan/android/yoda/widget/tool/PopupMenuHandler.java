/*
 * Reaches into androidx PopupMenu internals by reflection: it reads the private mPopup field to
 * get its MenuPopupHelper, then either forces menu icons to show or shows the popup at the given
 * offsets. Lookup or cast failures are caught, so callers keep running without the effect. The
 * private getListView looks up a no-argument method by name and returns null when the lookup or
 * the invocation fails.
 */
package com.meituan.android.yoda.widget.tool;

import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import android.util.Log;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PopupMenuHandler {

    /**
     * 通过反射取得PopupMenu内部的MenuPopupHelper并配置其样式。
     */
    public static void configPopupStyle(PopupMenu popupMenu, int menuStyleId) {
        try {
            // getDeclaredField does not search superclasses, so an instance of a PopupMenu
            // subclass raises NoSuchFieldException here, which the catch below handles.
            Field mPopup = popupMenu.getClass().getDeclaredField("mPopup");
            mPopup.setAccessible(true);
            MenuPopupHelper menuPopupHelper = (MenuPopupHelper) mPopup.get(popupMenu);
            // Makes icons set on menu items visible; by default popup menus hide them.
            menuPopupHelper.setForceShowIcon(true);
        } catch (Exception e) {
            // Only the exception message is logged, and the popup is left in its default style.
            Log.e("PopupMenu", "configPopupMenuStyle exception = " + e.getMessage());
        }
    }

    /**
     * Gets the inner ListView of the PopupMenu via reflection.
     *
     * @param popupMenu target PopupMenu which you want to get inner listView below.
     * @return ListView result.
     */
    private static ListView getListView(PopupMenu popupMenu) {
        Method method = null;
        try {
            method = PopupMenu.class.getDeclaredMethod("g");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        if (method != null) {
            method.setAccessible(true);
            try {
                return (ListView) method.invoke(popupMenu);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static void setPopupOffset(PopupMenu popupMenu, int headerHeight, int dropDownHeight) {
        try {
            Field mPopup = popupMenu.getClass().getDeclaredField("mPopup");
            mPopup.setAccessible(true);
            MenuPopupHelper menuPopupHelper = (MenuPopupHelper) mPopup.get(popupMenu);
            // The two ints become the helper's horizontal and vertical offsets, and the popup is
            // shown right away. Any failure is swallowed silently and nothing is shown.
            menuPopupHelper.show(headerHeight, dropDownHeight);
        } catch (Exception e) {
        }
    }
}
