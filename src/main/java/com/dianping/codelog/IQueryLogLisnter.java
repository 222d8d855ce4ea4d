/*
 * Callback that receives the list of log lines produced by a log query.
 */
package com.dianping.codelog;

import java.util.List;

/**
 * 查询日志完成回调
 */
@Deprecated
public interface IQueryLogLisnter {
    void onResult(List<String> logs);
}
