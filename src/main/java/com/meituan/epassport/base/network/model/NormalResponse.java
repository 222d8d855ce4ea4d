/*
 * Extends TokenBaseModel with a read-only isExist flag and result string, which default to false
 * and null since nothing here assigns them.
 */
package com.meituan.epassport.base.network.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class NormalResponse extends TokenBaseModel implements Serializable {
    private boolean isExist;
    private String result;

    public String getResult() {
        return result;
    }

    public boolean isExist() {
        return isExist;
    }
}
