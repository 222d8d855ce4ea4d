/*
 * Parcelable record of a printer's hardware identity (logical printer ID, custom brand name, brand
 * name, model ID and model version) passed across binder calls. It is either filled from a
 * DriverHardWareInfo by copying each of the five values through its getters, or rebuilt from a
 * parcel. The setters let a receiver change any value afterwards. The five strings travel as
 * consecutive parcel strings in one fixed order.
 */
package com.sankuai.erp.print.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.sankuai.erp.core.bean.DriverHardWareInfo;

@Keep
public class PrinterHardWareInfoTO implements Parcelable {

    /**
     * 打印机逻辑ID
     */
    private String puid;

    /**
     * 定制品牌名称
     */
    private String customBrandName;

    /**
     * 品牌名称
     */
    private String brandName;

    /**
     * 打印机型号
     */
    private String modelId;

    /**
     * 打印机版本
     */
    private String modelVersion;

    /**
     * Values are copied once at construction, so later changes to the source object are not
     * reflected here; a null argument throws NullPointerException on the first getter call.
     */
    public PrinterHardWareInfoTO(DriverHardWareInfo hardWareInfo) {
        this.puid = hardWareInfo.getPuid();
        this.customBrandName = hardWareInfo.getCustomBrandName();
        this.brandName = hardWareInfo.getBrandName();
        this.modelId = hardWareInfo.getModelId();
        this.modelVersion = hardWareInfo.getModelVersion();
    }

    /**
     * Reads the strings in the same order writeToParcel writes them, and a null string that was
     * written comes back as null.
     */
    protected PrinterHardWareInfoTO(Parcel in) {
        this.puid = in.readString();
        this.customBrandName = in.readString();
        this.brandName = in.readString();
        this.modelId = in.readString();
        this.modelVersion = in.readString();
    }

    /**
     * Order must match the parcel constructor: puid, custom brand, brand, model ID, model version.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.puid);
        parcel.writeString(this.customBrandName);
        parcel.writeString(this.brandName);
        parcel.writeString(this.modelId);
        parcel.writeString(this.modelVersion);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PrinterHardWareInfoTO> CREATOR = new Creator<PrinterHardWareInfoTO>() {
        @Override
        public PrinterHardWareInfoTO createFromParcel(Parcel in) {
            return new PrinterHardWareInfoTO(in);
        }

        @Override
        public PrinterHardWareInfoTO[] newArray(int size) {
            return new PrinterHardWareInfoTO[size];
        }
    };

    public String getBrandName() {
        return this.brandName;
    }

    public String getCustomBrandName() {
        return this.customBrandName;
    }

    public String getModelId() {
        return this.modelId;
    }

    public String getModelVersion() {
        return this.modelVersion;
    }

    public String getPuid() {
        return this.puid;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setCustomBrandName(String customBrandName) {
        this.customBrandName = customBrandName;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public void setModelVersion(String modelVersion) {
        this.modelVersion = modelVersion;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }
}
