/*
 * Cache identity whose equals selects the entry and whose persistence flag governs removal.
 */
package com.sankuai.meituan.player.vodlibrary.manager.share;

import androidx.annotation.Nullable;

public interface Key  {
    boolean isPersistent();
    @Override
    boolean equals(@Nullable Object obj);
    void setKeyIndex(int index);
}
