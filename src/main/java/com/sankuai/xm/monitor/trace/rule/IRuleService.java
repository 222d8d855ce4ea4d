/*
 * Supplies the reporting rule for a trace, and an error rule that is declared non-null.
 */
package com.sankuai.xm.monitor.trace.rule;

import androidx.annotation.NonNull;

import com.sankuai.xm.base.trace.TraceInfo;

public interface IRuleService {

    Rule getRule(TraceInfo info);

    @NonNull
    ErrorRule getErrorRule();
}
