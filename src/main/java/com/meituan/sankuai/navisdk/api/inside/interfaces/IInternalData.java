/*
 * Exposes two TraceInfo values, a main one and a backup.
 */
package com.meituan.sankuai.navisdk.api.inside.interfaces;

import com.meituan.sankuai.navisdk.api.inside.model.TraceInfo;

public interface IInternalData {

    TraceInfo getTraceInfo();

    TraceInfo getBackupTraceInfo();
}
