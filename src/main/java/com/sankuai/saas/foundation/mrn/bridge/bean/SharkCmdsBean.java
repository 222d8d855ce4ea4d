/*
 * Wraps a list of command strings read from the "cmds" array of a bridge map. parseSharkCmdsBean
 * handles a null map or a null array by returning a bean with an empty list. Otherwise it copies
 * each element with getString, keeping the array order.
 */
package com.sankuai.saas.foundation.mrn.bridge.bean;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.util.ArrayList;
import java.util.List;

public class SharkCmdsBean {

    public final List<String> cmds = new ArrayList<>();

    public static SharkCmdsBean parseSharkCmdsBean(ReadableMap readableMap) {
        final ReadableArray cmds = readableMap == null ? null : readableMap.getArray("cmds");
        final SharkCmdsBean bean = new SharkCmdsBean();
        // A null array gives a length of 0, so the loop is skipped and cmds stays empty.
        final int length = cmds == null ? 0 : cmds.size();
        for (int i = 0; i < length; ++i) {
            bean.cmds.add(cmds.getString(i));
        }
        return bean;
    }

}
