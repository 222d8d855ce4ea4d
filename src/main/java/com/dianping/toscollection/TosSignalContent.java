/*
 * Holds a signal's key, float values and text. All three are mutable, and the drain in
 * TosCollectionReport fills a missing key and values in place.
 */
package com.dianping.toscollection;

import java.util.List;

/**
 * 单个数据单元
 */
public class TosSignalContent {
    protected String key;
    protected List<Float> values;
    protected String text;

    public TosSignalContent(String key, List<Float> values, String text) {
        this.key = key;
        this.values = values;
        this.text = text;
    }

    /**
     * values stays null here, and the drain replaces it with [1.0].
     */
    public TosSignalContent() {
        this.key = null;
        this.text = null;
    }

    public String getKey() {
        return key;
    }

    public String getText() {
        return text;
    }

    public List<Float> getValues() {
        return values;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setValues(List<Float> values) {
        this.values = values;
    }

}
