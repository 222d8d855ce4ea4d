// Stand-in for the metrics-reporting SDK's desensitizer, which an app config may hand it to strip sensitive text from reports (no report leaves this host, so none is stripped here).
package com.meituan.android.common.babel;

public interface IDesensitizer {
}
