/*
 * Immutable scan outcome that holds the decoded text, a numeric code type and a type description.
 * It is built through its Builder, then passed between components as a Parcelable or turned into
 * JSON. Fields not set on the Builder stay null or 0.
 */
package com.sankuai.saas.foundation.scancode.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;

/**
 * 扫码结果。想要扩展属性，就在ScanResult中添加即可
 */
public final class ScanResult implements Parcelable {
    /**
     * 条码数据
     */
    private final String code;
    /**
     * 条码类型
     */
    private final int codeType;
    /**
     * 条码类型描述
     */
    private final String codeTypeStr;

    /**
     * 转为json string
     *
     * @return json string
     */
    public String toJsonString() {
        final JSONObject object = new JSONObject();
        // The JSON holds only the description and the code, not the numeric codeType. By default
        // fastjson leaves out entries whose value is null.
        object.put("codeType", this.codeTypeStr);
        object.put("code", this.code);
        return object.toJSONString();
    }

    private ScanResult(Builder builder) {
        this.codeType = builder.codeType;
        this.codeTypeStr = builder.codeTypeStr;
        this.code = builder.code;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them (int type, then description,
     * then code); changing one order without the other mixes up the values.
     */
    private ScanResult(Parcel in) {
        this.codeType = in.readInt();
        this.codeTypeStr = in.readString();
        this.code = in.readString();
    }

    public static final Creator<ScanResult> CREATOR = new Creator<ScanResult>() {
        @Override
        public ScanResult createFromParcel(Parcel in) {
            return new ScanResult(in);
        }

        @Override
        public ScanResult[] newArray(int size) {
            return new ScanResult[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(codeType);
        dest.writeString(codeTypeStr);
        dest.writeString(code);
    }

    @Nullable
    public String getCode() {
        return code;
    }

    public int getCodeType() {
        return codeType;
    }

    @Nullable
    public String getCodeTypeStr() {
        return codeTypeStr;
    }

    /**
     * Each setter returns the builder so calls can be chained. build may be called more than once,
     * and each call creates a separate ScanResult from the current values.
     */
    public static class Builder {
        private String code;
        private int codeType;
        private String codeTypeStr;

        public ScanResult build() {
            return new ScanResult(this);
        }

        public Builder setCode(String code) {
            this.code = code;
            return this;
        }

        public Builder setCodeType(int codeType) {
            this.codeType = codeType;
            return this;
        }

        public Builder setCodeTypeStr(String codeTypeStr) {
            this.codeTypeStr = codeTypeStr;
            return this;
        }
    }
}
