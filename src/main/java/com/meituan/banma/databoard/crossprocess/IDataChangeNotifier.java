/*
 * Contract for announcing data changes across processes: call initialize with a listener first,
 * then notifyChange for each change.
 */
package com.meituan.banma.databoard.crossprocess;

import android.content.Context;

/**
 * 跨进程广播数据变化
 */
public interface IDataChangeNotifier {
    void initialize(Context context, IDataChangeListener listener);

    void notifyChange(String eventKey, Object newValue, boolean diff);
}
