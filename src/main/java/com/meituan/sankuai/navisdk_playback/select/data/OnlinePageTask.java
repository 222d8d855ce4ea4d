/*
 * Holds one page of online playback tasks: a total count and the list of items.
 */
package com.meituan.sankuai.navisdk_playback.select.data;

import androidx.annotation.Keep;

import java.util.ArrayList;

@Keep
public class OnlinePageTask {
    public int count;
    public ArrayList<OnlineTaskItem> list;
}
