/*
 * Pairs a Range with an int property array, and answers whether the array contains the value 2.
 */
package com.meituan.sankuai.navisdk.tbt.model;

import androidx.annotation.Keep;

import com.meituan.sankuai.navisdk.utils.ListUtils;

@Keep
public class NaviLinkProp {
    public Range range;
    public int[] props;
    /**
     * Null means not yet computed. After the first isConnectLine call it holds the answer.
     */
    private Boolean mIsConnectLine;//缓存的判断结果

    public NaviLinkProp() {
        this.mIsConnectLine = null;
    }

    /**
     * 判断属性中是否包含值2，结果只计算一次
     */
    public boolean isConnectLine() {
        // Scans props once and stops at the first 2. props {1, 2, 5} caches true. The result is
        // never recomputed, so later edits to props are not reflected.
        if (mIsConnectLine == null) {
            mIsConnectLine = false;
            for (int i = 0; i < ListUtils.intArrayLength(props); i++) {
                int val = ListUtils.getIntArrayElement(props, i);
                if (val == 2) {
                    mIsConnectLine = true;
                    break;
                }
            }
        }
        return mIsConnectLine;
    }
}
