// The work engine's retry backoff policy: delay * 2^(attempt-1) or delay * attempt.
package com.sankuai.saas.foundation.offline.workmanager;

public enum BackoffPolicy {
    EXPONENTIAL,
    LINEAR
}
