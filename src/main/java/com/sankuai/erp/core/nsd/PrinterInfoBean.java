/*
 * Plain mutable bean of printer details, status flags, counters and numeric settings. Each of its
 * 33 fields has exactly one getter and one setter that pass the value through with no validation
 * or conversion. toString prints all of them. A field that is never set keeps the Java default:
 * null for strings, false for booleans and 0 for numbers. Readers therefore cannot tell an absent
 * value from a real false or zero.
 */
package com.sankuai.erp.core.nsd;

import com.sankuai.erp.core.utils.KeepThis;

@KeepThis
public class PrinterInfoBean {
    /**
     * These string fields stay null until set, so code that reads them must handle null.
     */
    private String manufacture;
    private String model;
    private String sn;
    private String mac;
    /**
     * dhcp and beep are primitives, so an absent value cannot be told apart from false.
     */
    private boolean dhcp;
    private String printtype;
    private String brand;
    private boolean beep;
    /**
     * Primitive int, so an unset volume reads as 0, the same as an explicit zero.
     */
    private int beepvolume;

    private String version;
    private String fwversion;
    private String instruction;


    /**
     * These fields begin with a capital letter. Their setters assign without this. because the
     * lowercase parameter names differ in case and so do not shadow them.
     */
    private boolean PaperStatus;
    private boolean HatStatus;
    private boolean CutStatus;
    private boolean OverHot;
    /**
     * These counters are long, unlike the int settings below, so they can hold values beyond
     * Integer.MAX_VALUE.
     */
    private long CutCount;
    private long PrintCount;

    private int buffFree;
    private boolean cut;
    private String function;
    private int width;
    /**
     * Speed and Format are also capitalised. A tool that derives names from accessors such as
     * getSpeed sees speed, while one that reads fields sees Speed.
     */
    private int Speed;
    private int maxprint;
    private String MT;
    private int maxcut;
    private int cash;
    private int bootTime;
    private String Format;
    /**
     * These version and build numbers are ints, while version and fwversion above are strings.
     */
    private int buildstamp;
    private int completeOrder;
    private int softversion;
    private int hardversion;


    public int getBeepvolume() {
        return beepvolume;
    }

    public int getBootTime() {
        return bootTime;
    }

    public String getBrand() {
        return brand;
    }

    public int getBuffFree() {
        return buffFree;
    }

    public int getBuildstamp() {
        return buildstamp;
    }

    public int getCash() {
        return cash;
    }

    public int getCompleteOrder() {
        return completeOrder;
    }

    /**
     * Returns the long counter unchanged; nothing in this bean narrows it to int.
     */
    public long getCutCount() {
        return CutCount;
    }

    public String getFormat() {
        return Format;
    }

    public String getFunction() {
        return function;
    }

    public String getFwversion() {
        return fwversion;
    }

    public int getHardversion() {
        return hardversion;
    }

    public String getInstruction() {
        return instruction;
    }

    public String getMT() {
        return MT;
    }

    public String getMac() {
        return mac;
    }

    public String getManufacture() {
        return manufacture;
    }

    public int getMaxcut() {
        return maxcut;
    }

    public int getMaxprint() {
        return maxprint;
    }

    public String getModel() {
        return model;
    }

    public long getPrintCount() {
        return PrintCount;
    }

    public String getPrinttype() {
        return printtype;
    }

    public String getSn() {
        return sn;
    }

    public int getSoftversion() {
        return softversion;
    }

    public int getSpeed() {
        return Speed;
    }

    public String getVersion() {
        return version;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Boolean getters use the is prefix, so the JavaBeans property names are beep, cut, cutStatus,
     * dhcp, hatStatus, overHot and paperStatus.
     */
    public boolean isBeep() {
        return beep;
    }

    public boolean isCut() {
        return cut;
    }

    public boolean isCutStatus() {
        return CutStatus;
    }

    public boolean isDhcp() {
        return dhcp;
    }

    public boolean isHatStatus() {
        return HatStatus;
    }

    public boolean isOverHot() {
        return OverHot;
    }

    public boolean isPaperStatus() {
        return PaperStatus;
    }

    /**
     * Setters store the value as given and check no ranges, so a negative volume or width is kept.
     */
    public void setBeep(boolean beep) {
        this.beep = beep;
    }

    public void setBeepvolume(int beepvolume) {
        this.beepvolume = beepvolume;
    }

    public void setBootTime(int bootTime) {
        this.bootTime = bootTime;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setBuffFree(int buffFree) {
        this.buffFree = buffFree;
    }

    public void setBuildstamp(int buildstamp) {
        this.buildstamp = buildstamp;
    }

    public void setCash(int cash) {
        this.cash = cash;
    }

    public void setCompleteOrder(int completeOrder) {
        this.completeOrder = completeOrder;
    }

    public void setCut(boolean cut) {
        this.cut = cut;
    }

    /**
     * Assigns CutCount directly; Java names are case-sensitive, so the parameter cutCount is a
     * separate variable.
     */
    public void setCutCount(long cutCount) {
        CutCount = cutCount;
    }

    public void setCutStatus(boolean cutStatus) {
        CutStatus = cutStatus;
    }

    public void setDhcp(boolean dhcp) {
        this.dhcp = dhcp;
    }

    /**
     * Same pattern as setCutCount: Format and format are distinct names.
     */
    public void setFormat(String format) {
        Format = format;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public void setFwversion(String fwversion) {
        this.fwversion = fwversion;
    }

    public void setHardversion(int hardversion) {
        this.hardversion = hardversion;
    }

    public void setHatStatus(boolean hatStatus) {
        HatStatus = hatStatus;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public void setMT(String MT) {
        this.MT = MT;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setManufacture(String manufacture) {
        this.manufacture = manufacture;
    }

    public void setMaxcut(int maxcut) {
        this.maxcut = maxcut;
    }

    public void setMaxprint(int maxprint) {
        this.maxprint = maxprint;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOverHot(boolean overHot) {
        OverHot = overHot;
    }

    public void setPaperStatus(boolean paperStatus) {
        PaperStatus = paperStatus;
    }

    /**
     * Takes a long to match the PrintCount field, so no cast is needed.
     */
    public void setPrintCount(long printCount) {
        PrintCount = printCount;
    }

    public void setPrinttype(String printtype) {
        this.printtype = printtype;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setSoftversion(int softversion) {
        this.softversion = softversion;
    }

    public void setSpeed(int speed) {
        Speed = speed;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Lists all 33 fields in an order different from the declarations; string fields are wrapped
     * in single quotes, so an unset one prints as 'null'.
     */
    @Override
    public String toString() {
        return "PrinterInfoBean{" +
                "manufacture='" + manufacture + '\'' +
                ", model='" + model + '\'' +
                ", brand='" + brand + '\'' +
                ", beep=" + beep +
                ", version='" + version + '\'' +
                ", fwversion='" + fwversion + '\'' +
                ", PaperStatus=" + PaperStatus +
                ", HatStatus=" + HatStatus +
                ", CutStatus=" + CutStatus +
                ", OverHot=" + OverHot +
                ", dhcp=" + dhcp +
                ", beepvolume=" + beepvolume +
                ", CutCount=" + CutCount +
                ", PrintCount=" + PrintCount +
                ", softversion=" + softversion +
                ", hardversion=" + hardversion +
                ", buildstamp=" + buildstamp +
                ", completeOrder=" + completeOrder +
                ", bootTime=" + bootTime +
                ", buffFree=" + buffFree +
                ", sn='" + sn + '\'' +
                ", mac='" + mac + '\'' +
                ", instruction='" + instruction + '\'' +
                ", printtype='" + printtype + '\'' +
                ", function='" + function + '\'' +
                ", width=" + width +
                ", Speed=" + Speed +
                ", cash=" + cash +
                ", maxprint=" + maxprint +
                ", cut=" + cut +
                ", maxcut=" + maxcut +
                ", MT='" + MT + '\'' +
                ", Format='" + Format + '\'' +
                '}';
    }
}
