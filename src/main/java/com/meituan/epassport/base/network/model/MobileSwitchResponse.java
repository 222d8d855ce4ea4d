/*
 * Extends TokenBaseModel with a public needAcctSwitch list of NeedAcctSwitch entries. It has no
 * setter, and the list is null until something assigns the field.
 */
package com.meituan.epassport.base.network.model;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class MobileSwitchResponse extends TokenBaseModel implements Serializable {

    public List<NeedAcctSwitch> needAcctSwitch;

    public List<NeedAcctSwitch> getNeedAcctSwitch() {
        return needAcctSwitch;
    }
}
