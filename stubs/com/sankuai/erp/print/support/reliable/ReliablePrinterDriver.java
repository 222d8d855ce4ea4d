// Stand-in for the reliable (private-protocol) printer support module, which this app does not ship:
// creating its driver fails, and the driver factory then falls back to a plain network driver.
package com.sankuai.erp.print.support.reliable;

import com.sankuai.diagnosis.support.Diagnosticable;
import com.sankuai.erp.core.assistant.AssistantPlugin;
import com.sankuai.erp.core.bean.AvailableDriverTypeListener;
import com.sankuai.erp.core.bean.DriverBrand;
import com.sankuai.erp.core.bean.DriverConfig;
import com.sankuai.erp.core.bean.DriverHardWareInfo;
import com.sankuai.erp.core.bean.DriverModel;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.bean.DriverVersion;
import com.sankuai.erp.core.bean.PrintJob;
import com.sankuai.erp.core.bean.PrintType;
import com.sankuai.peripheral.annotation.Nullable;
import java.util.List;
import com.sankuai.erp.core.Driver;
import com.sankuai.erp.core.OnDriverHardWareInfoListener;
import com.sankuai.erp.core.OnDriverStatusListenerWrapper;
import com.sankuai.erp.core.PrinterException;
import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.driver.DriverParameter;

public class ReliablePrinterDriver implements Driver {

    public ReliablePrinterDriver(String puid, DriverParams params, DriverParameter parameter) {
        throw new UnsupportedOperationException("reliable printer support is not installed");
    }

    @Override
    public void addJob(PrintJob job) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void connect() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void release() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getPuid() {
        throw new UnsupportedOperationException();
    }

    @Override
    public DriverBrand getBrand() {
        throw new UnsupportedOperationException();
    }

    @Override
    public DriverModel getModel() {
        throw new UnsupportedOperationException();
    }

    @Override
    public PrintType getPrintType() {
        throw new UnsupportedOperationException();
    }

    @Override
    public DriverConfig getDriverConfig() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setDriverConfig(@Nullable DriverConfig config) {
        throw new UnsupportedOperationException();
    }

    @Override
    public DriverStatus getStatus() {
        throw new UnsupportedOperationException();
    }

    @Override
    public DriverType getType() {
        throw new UnsupportedOperationException();
    }

    @Override
    public DriverVersion getVersion() {
        throw new UnsupportedOperationException();
    }

    @Override
    public DriverHardWareInfo getDriverHardWareInfo() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Diagnosticable getDiagnosticable() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isCheckDriverStatusTransmit() {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<PrintJob> getWaitingJobs() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void registerDriverStatusListener(OnDriverStatusListenerWrapper l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void registerAvailableDriverTypeListener(AvailableDriverTypeListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void registerDriverInfoListener(OnDriverHardWareInfoListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void reset() {
        throw new UnsupportedOperationException();
    }

    @Override
    public AssistantPlugin.Result submitAssistantTask(AssistantPlugin.Task t) throws PrinterException {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isSupportEnumColor() {
        throw new UnsupportedOperationException();
    }
}
