/*
 * Wraps a list of BusinessLog records as the body of the batch report request, serialized under
 * the key group.
 */
package com.sankuai.saas.foundation.log.businesslog.model;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class BusinessLogGroup implements Serializable {
    public List<BusinessLog> group;
    public BusinessLogGroup(List<BusinessLog> businessLogList) {
        this.group = businessLogList;
    }
}
