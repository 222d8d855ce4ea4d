/*
 * Parcelable value object describing one print job: logical printer ID, type, template text, job
 * ID, a business flag, raw print data bytes, source and requested paper width. The parcel
 * constructor and writeToParcel keep all eight fields in one fixed order, and toString lists every
 * field except the byte array.
 */
package com.sankuai.erp.print.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * 打印任务
 */
@Keep
public class PrintJobTO implements Parcelable {

    /**
     * 打印机逻辑ID
     */
    private String puid;
    /**
     * 类型常量
     */
    private int type;

    /**
     * 打印模板
     */
    private String templatetData;

    /**
     * 打印任务ID
     */
    private String jobId;

    private boolean isBizz;

    /**
     * 打印指令集
     */
    private byte[] printData;

    /**
     * 打印来源
     */
    private String source;

    /**
     * 请求的打印纸宽度
     */
    private int width;

    /**
     * Fields are read in exactly the order writeToParcel writes them; adding or reordering a field
     * means changing both methods, or every later value is misread.
     */
    protected PrintJobTO(Parcel in) {
        puid = in.readString();
        type = in.readInt();
        templatetData = in.readString();
        jobId = in.readString();
        isBizz = in.readByte() != 0;
        // createByteArray reads the length-prefixed array written by writeByteArray and yields
        // null when null was written.
        printData = in.createByteArray();
        source = in.readString();
        width = in.readInt();
    }

    /**
     * For callers that fill the job through setters; until then references are null and numbers
     * zero.
     */
    public PrintJobTO() {
    }

    public static final Creator<PrintJobTO> CREATOR = new Creator<PrintJobTO>() {
        @Override
        public PrintJobTO createFromParcel(Parcel in) {
            return new PrintJobTO(in);
        }

        @Override
        public PrintJobTO[] newArray(int size) {
            return new PrintJobTO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(puid);
        parcel.writeInt(type);
        parcel.writeString(templatetData);
        parcel.writeString(jobId);
        parcel.writeByte((byte) (isBizz ? 1 : 0));
        parcel.writeByteArray(printData);
        parcel.writeString(source);
        parcel.writeInt(width);
    }

    public String getJobId() {
        return jobId;
    }

    /**
     * Returns the stored array itself, so changes the caller makes to it show up in this job.
     */
    public byte[] getPrintData() {
        return printData;
    }

    public String getPuid() {
        return puid;
    }

    public String getSource() {
        return source;
    }

    public String getTemplatetData() {
        return templatetData;
    }

    public int getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    public boolean isBizz() {
        return isBizz;
    }

    public void setBizz(boolean bizz) {
        isBizz = bizz;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public void setPrintData(byte[] printData) {
        this.printData = printData;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTemplatetData(String templatetData) {
        this.templatetData = templatetData;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        // printData is not included, so the command bytes never appear in this text.
        return "PrintJobTO{" +
                "puid='" + puid + '\'' +
                ", type=" + type +
                ", templatetData='" + templatetData + '\'' +
                ", jobId='" + jobId + '\'' +
                ", isBizz=" + isBizz +
                ", source='" + source + '\'' +
                ", width=" + width  + '}';
    }
}
