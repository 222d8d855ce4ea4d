/*
 * Serializable @Keep model wrapping one map of qualification types, with strings as both keys and
 * values, exposed through a plain getter and setter.
 */
package com.meituan.epassport.manage.customer.model;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.Map;

@Keep
public class QualificationTypesInfo implements Serializable {

    private Map<String, String> qualificationTypes;

    public Map<String, String> getQualificationTypes() {
        return qualificationTypes;
    }

    public void setQualificationTypes(Map<String, String> qualificationTypes) {
        this.qualificationTypes = qualificationTypes;
    }
}
