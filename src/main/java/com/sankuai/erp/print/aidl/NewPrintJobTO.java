/*
 * Parcelable wrapper that carries a PrintJobTO across binder calls together with three flags for
 * urgent, duplex and silent printing. The parcel constructor and writeToParcel must handle the
 * same fields in the same order: the nested job first, then one byte per flag.
 */
package com.sankuai.erp.print.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 打印任务
 */
public class NewPrintJobTO implements Parcelable {

    private PrintJobTO printJob;

    /**
     * 是否加急打印
     */
    private boolean urgent;

    /**
     * 是否双面打印
     */
    private boolean duplex;

    /**
     * 是否静默打印
     */
    private boolean silent;

    public NewPrintJobTO(){

    }

    protected NewPrintJobTO(Parcel in) {
        // The nested job is read with PrintJobTO's class loader so its CREATOR can be found; a
        // null job written by writeParcelable comes back as null.
        this.printJob = in.readParcelable(PrintJobTO.class.getClassLoader());
        // Each flag travels as one byte, 1 for true and 0 for false; on reading, any nonzero byte
        // counts as true.
        this.urgent = in.readByte() != 0;
        this.duplex = in.readByte() != 0;
        this.silent = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(printJob, flags);
        dest.writeByte(urgent ? (byte) 1 : (byte) 0);
        dest.writeByte(duplex ? (byte) 1 : (byte) 0);
        dest.writeByte(silent ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NewPrintJobTO> CREATOR = new Creator<NewPrintJobTO>() {
        @Override
        public NewPrintJobTO createFromParcel(Parcel in) {
            return new NewPrintJobTO(in);
        }

        @Override
        public NewPrintJobTO[] newArray(int size) {
            return new NewPrintJobTO[size];
        }
    };

    public PrintJobTO getPrintJob() {
        return printJob;
    }

    public boolean isUrgent() {
        return urgent;
    }

    public boolean isDuplex() {
        return duplex;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setUrgent(boolean urgent) {
        this.urgent = urgent;
    }

    public void setDuplex(boolean duplex) {
        this.duplex = duplex;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setPrintJob(PrintJobTO printJob) {
        this.printJob = printJob;
    }
}
