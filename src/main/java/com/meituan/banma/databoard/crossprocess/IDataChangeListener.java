/*
 * Callback that receives a changed key, its value's type name and the diff flag.
 */
package com.meituan.banma.databoard.crossprocess;

public interface IDataChangeListener {
    public void onDataChanged(String key, String type, boolean diff);

}
