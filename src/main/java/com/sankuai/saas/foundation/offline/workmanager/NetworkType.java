// The work engine's network requirement of a work.
package com.sankuai.saas.foundation.offline.workmanager;

public enum NetworkType {
    NOT_REQUIRED,
    CONNECTED,
    UNMETERED,
    NOT_ROAMING,
    METERED
}
