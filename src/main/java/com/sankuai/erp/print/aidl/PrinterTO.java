/*
 * Parcelable description of a printer (logical ID, brand, type, status, name and a string map of
 * extra data) exchanged across binder calls. The printer model has no field of its own:
 * setPrinterModel stores it in the extra map under EXTRA_MODEL_KEY, and getPrinterModel combines
 * that entry with the brand into a DriverModel, falling back to a brand-based model when the entry
 * is missing.
 */
package com.sankuai.erp.print.aidl;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.sankuai.erp.core.bean.DriverBrand;
import com.sankuai.erp.core.bean.DriverModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 打印机
 */
@Keep
public class PrinterTO implements Parcelable {

    /**
     * Key in extra under which the model string is kept.
     */
    public static final String EXTRA_MODEL_KEY = "model";

    /**
     * 打印机逻辑ID
     */
    private String puid;

    /**
     * 品牌名称
     */
    private String brand;

    /**
     * 打印机支持的类型
     */
    private int type;

    /**
     * 打印机当前状态
     */
    private int status;

    /**
     * 打印机名称
     */
    private String name;

    /**
     * 扩展信息，其中包含打印机对应的打印型号
     */
    private Map<String,String> extra = new HashMap<>();


    public PrinterTO() {
    }

    public DriverModel getPrinterModel(){
        // Starts from the brand-only model, so a printer with no model entry still yields a
        // DriverModel.
        DriverModel model =  DriverModel.fromBrandForOther(brand);
        // A null map, which reading a parcel can produce, also falls through to the brand-only
        // model.
        if(extra != null && extra.containsKey(EXTRA_MODEL_KEY)){
            model = DriverModel.fromModel(DriverBrand.fromBrand(brand), extra.get(EXTRA_MODEL_KEY));
        }
        return model;
    }

    public void setPrinterModel(String brand, String mode) {
        if(extra == null){
            return;
        }
        // A null or empty mode stores the brand's fallback model string instead, so whenever the
        // map exists this call leaves an entry under EXTRA_MODEL_KEY.
        if(!TextUtils.isEmpty(mode)){
            extra.put(EXTRA_MODEL_KEY,mode);
        }else{
            extra.put(EXTRA_MODEL_KEY,DriverModel.fromBrandForOther(brand).getModel());
        }
    }

    protected PrinterTO(Parcel in) {
        puid = in.readString();
        brand = in.readString();
        type = in.readInt();
        status = in.readInt();
        name = in.readString();
        // readHashMap rebuilds the map that writeMap wrote, returning null if null was written;
        // the class loader is used to read the values.
        extra = in.readHashMap(PrinterTO.class.getClassLoader());
    }

    public static final Creator<PrinterTO> CREATOR = new Creator<PrinterTO>() {
        @Override
        public PrinterTO createFromParcel(Parcel in) {
            return new PrinterTO(in);
        }

        @Override
        public PrinterTO[] newArray(int size) {
            return new PrinterTO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(puid);
        parcel.writeString(brand);
        parcel.writeInt(type);
        parcel.writeInt(status);
        parcel.writeString(name);
        parcel.writeMap(extra);
    }

    public String getBrand() {
        return brand;
    }

    public String getName() {
        return name;
    }

    public String getPuid() {
        return puid;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }
}
