/*
 * Mutable holder for one network printer, passed to NsdPrinterListener.onPrinterFound: address,
 * port, puid, driver model and beep support, with a copy constructor and a logging toString.
 */
package com.sankuai.erp.core.nsd;

import com.sankuai.erp.core.bean.DriverModel;
import com.sankuai.erp.core.utils.KeepThis;

@KeepThis
public class NetworkPrintInfo {
    private String ip;
    private int port;
    private String puid;
    private DriverModel driverModel;
    private boolean supportBeep;

    /**
     * Leaves port at 0, supportBeep false and the reference fields null until the setters run.
     */
    public NetworkPrintInfo() {
    }

    /**
     * Copies field by field, so driverModel refers to the same object as in other; a null other
     * throws NullPointerException.
     */
    public NetworkPrintInfo(NetworkPrintInfo other) {
        this.driverModel = other.driverModel;
        this.ip = other.ip;
        this.port = other.port;
        this.puid = other.puid;
        this.supportBeep = other.supportBeep;
    }

    public DriverModel getDriverModel() {
        return driverModel;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getPuid() {
        return puid;
    }

    public boolean isSupportBeep() {
        return supportBeep;
    }

    public void setDriverModel(DriverModel driverModel) {
        this.driverModel = driverModel;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setSupportBeep(boolean supportBeep) {
        this.supportBeep = supportBeep;
    }

    @Override
    public String toString() {
        return "NetworkPrintInfo{" +
                "ip='" + ip + '\'' +
                ", port=" + port +
                ", puid='" + puid + '\'' +
                ", driverModel=" + driverModel +
                ", supportBeep=" + supportBeep +
                '}';
    }
}
