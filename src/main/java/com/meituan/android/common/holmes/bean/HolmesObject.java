/*
 * A plain data holder for a reported object graph, with no logic beyond its accessors. A
 * HolmesObject and each of its HolmesFields share one shape: a type name, then either a plain
 * value or a content list of further fields. Nested objects therefore form a tree of HolmesField
 * lists under one root object.
 */
package com.meituan.android.common.holmes.bean;

import java.util.List;

/**
 * An object as reported: its type and either a plain value or its fields; a second sighting of
 * the same instance is a reference to the first one's hash code.
 */
public class HolmesObject {

    private String type;
    private Object value;
    /**
     * Each entry may carry its own content, so the nesting of these lists follows the nesting of
     * the reported object.
     */
    private List<HolmesField> content;
    private List<String> errors;
    private Integer originHashCode;
    private Integer referenceHashCode;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public List<HolmesField> getContent() {
        return content;
    }

    public void setContent(List<HolmesField> content) {
        this.content = content;
    }

    public void setErrors(List<String> errors) {
        this.errors = errors;
    }

    public void setOriginHashCode(Integer originHashCode) {
        this.originHashCode = originHashCode;
    }

    public Integer getReferenceHashCode() {
        return referenceHashCode;
    }

    public void setReferenceHashCode(Integer referenceHashCode) {
        this.referenceHashCode = referenceHashCode;
    }

    /**
     * Adds the declaring class and field name to the object's shape. It has only setters and no
     * origin hash code, so a field can point back to an earlier instance but cannot mark itself as
     * the first sighting.
     */
    public static class HolmesField {
        private String declaringClass;
        private String type;
        private String name;
        private Object value;
        private List<HolmesField> content;
        private Integer referenceHashCode;

        public void setDeclaringClass(String declaringClass) {
            this.declaringClass = declaringClass;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setValue(Object value) {
            this.value = value;
        }

        public void setContent(List<HolmesField> content) {
            this.content = content;
        }

        public void setReferenceHashCode(Integer referenceHashCode) {
            this.referenceHashCode = referenceHashCode;
        }
    }
}
