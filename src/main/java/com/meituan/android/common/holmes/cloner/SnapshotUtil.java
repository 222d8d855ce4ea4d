/*
 * Captures a call's receiver, arguments and return value in a Data and renders it as JSON. Builder
 * stores them in one Data's original objects under this, args[i] and return, and build wraps that
 * same Data. toJson converts every entry with HolmesObjectConverter before serializing the whole
 * Data with GsonUtil's Gson.
 */
package com.meituan.android.common.holmes.cloner;

import android.support.annotation.NonNull;

import com.meituan.android.common.holmes.bean.Data;
import com.meituan.android.common.holmes.util.GsonUtil;

import java.util.Map;

public class SnapshotUtil {

    @NonNull
    public static String toJson(@NonNull SnapshotParams params) {
        Data data = params.getData();
        // Must run first: conversion writes the converted objects, errors and timings into data in
        // place.
        HolmesObjectConverter.convertAll(data);
        return GsonUtil.createGson().toJson(data);
    }

    public static class SnapshotParams {
        private Data data;

        public SnapshotParams(Data data) {
            this.data = data;
        }

        public Data getData() {
            return data;
        }

        public static class Builder {
            private Data data;

            public Builder() {
                String process = "-1";
                // This one Data is shared by every add call and by build without copying. A
                // repeated key replaces the earlier entry, and adds made after build still show
                // up.
                data = new Data(process, "object");
            }

            public Builder addThis(Object obj) {
                Map<String, Object> originObjects = data.getOriginalObjects();
                originObjects.put("this", obj);
                return this;
            }

            public Builder addArgs(Object[] objs) {
                for (int i = 0; i < objs.length; i++) {
                    // Keys follow the index, for example args[0] and args[1]. An empty array adds
                    // nothing.
                    String name = "args[" + i + "]";
                    Map<String, Object> originObjects = data.getOriginalObjects();
                    originObjects.put(name, objs[i]);
                }
                return this;
            }

            public Builder addReturn(Object obj) {
                Map<String, Object> originObjects = data.getOriginalObjects();
                originObjects.put("return", obj);
                return this;
            }

            public SnapshotParams build() {
                return new SnapshotParams(data);
            }
        }
    }

}
