/*
 * Picks and builds the concrete printer driver for an Android device. Two createDriver overloads
 * do this. The first takes ready DriverParams and looks up the instruction set and the
 * flow-control, connection and font-width settings through PrintDriver_Config. The second derives
 * params and parameters from driver type, print type and brand through PrintDriver_Config_V2, and
 * can route SPRT color printers to color drivers. Both switch on DriverType and hand USB, serial,
 * Bluetooth, network and built-in local printers to private helpers. One shared instance is
 * reached through getInstance.
 */
package com.sankuai.erp.print.v2;

import android.os.Build;

import com.sankuai.erp.core.AbstractDriver;
import com.sankuai.erp.core.AbstractDriverV2;
import com.sankuai.erp.core.DefaultDriverFactory;
import com.sankuai.erp.core.Driver;
import com.sankuai.erp.core.Environment;
import com.sankuai.erp.core.bean.ConnectionParameter;
import com.sankuai.erp.core.bean.DriverBrand;
import com.sankuai.erp.core.bean.DriverInstructionSet;
import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.bean.ExtraParam;
import com.sankuai.erp.core.bean.FlowControlParameter;
import com.sankuai.erp.core.bean.FontWidthParameter;
import com.sankuai.erp.core.bean.PrintType;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.comV2.CommDriverV2;
import com.sankuai.erp.core.driver.comV2.wq.CommTzxDriverV2;
import com.sankuai.erp.core.driver.networkV2.color.SprtColorNetworkDriver;
import com.sankuai.erp.core.driver.networkV2.color.SprtTsplColorNetworkDriver;
import com.sankuai.erp.core.driver.parallel.ParallelDriver;
import com.sankuai.erp.core.parser.instruction.MTPrtEscInstructionSet;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.erp.print.driver.bluetooth.BluetoothDriver;
import com.sankuai.erp.print.driver.bluetoothV2.BluetoothDriverV2;
import com.sankuai.erp.print.driver.bluetoothV2.ReliableTSPL.LPCBluetoothDriver2;
import com.sankuai.erp.print.driver.com.AndroidComDriver;
import com.sankuai.erp.print.driver.serial.SerialDriver;
import com.sankuai.erp.print.driver.serial.TelpoSerialDriver;
import com.sankuai.erp.print.support.reliable.ReliablePrinterDriver;
import com.sankuai.erp.print.utils.LocalModelUtil;
import com.sankuai.erp.print.utils.ProfessionUtil;
import com.sankuai.erp.print.v2.color.SprtColorAndroidUsbDriver;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

/**
 * android 打印机初始化工厂类
 *
 */
public class AndroidDriverFactory extends DefaultDriverFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger("AndroidDriverFactory");
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private static volatile AndroidDriverFactory INSTANCE;

    /**
     * The legacy path: each setting is looked up from params and driverType, all of them are
     * bundled into one DriverParameter, and the driver is chosen by connection type.
     */
    @Override
    public Driver createDriver(String puid, DriverParams params, DriverType driverType, ExtraParam param) {
        // 1. 获取指令
        DriverInstructionSet driverInstructionSet = PrintDriver_Config.getDriverInstructionSet(params);
        // 2. 流控参数
        FlowControlParameter writeFlowControl = PrintDriver_Config.getFlowControlParameter(
                driverType,
                params);
        // 4. 流控参数
        FlowControlParameter writeFlowControl2 = PrintDriver_Config.getFlowControlParameter2(
                driverType,
                params);
        // 3. 连接流控参数
        ConnectionParameter connectionParameter = PrintDriver_Config.getConnectionParameter(
                driverType,
                params);
        // 5. 带点阵字宽参数
        FontWidthParameter fontWidthParameter = PrintDriver_Config.getFontWidthParameter(driverType,
                params);
        // toString is called on params and on three of the looked-up values, so a null from
        // PrintDriver_Config throws a NullPointerException here, before any driver is built;
        // fontWidthParameter is not logged.
        LOGGER.info("params -> {} type -> {} parameter -> {}{}{} driverInstructionSet -> {}",
                params.toString(),
                driverType.getPrefix(),
                connectionParameter.toString(),
                writeFlowControl.toString(),
                writeFlowControl2.toString(),
                driverInstructionSet.getClass().getSimpleName());
        DriverParameter parameter = new DriverParameter(
                connectionParameter,
                writeFlowControl,
                writeFlowControl2,
                fontWidthParameter);
        // Copied onto params before the switch so that every branch, including the local and
        // reliable ones, sees the caller's driverVersion; param must not be null.
        params.setDriverVersion(param.driverVersion);
        switch (driverType) {
            case USB:
                return createUsbDriver(puid, params, driverType, driverInstructionSet, parameter);
            case COMM_DRIVER:
                // COMM_DRIVER needs no helper; its driver takes the shared parameter and the
                // looked-up instruction set directly.
                return new AndroidComDriver(puid, params, parameter, driverType, driverInstructionSet);
            case SERIAL:
                return createSerialDriver(puid, params, driverType, driverInstructionSet, parameter);
            case BLUETOOTH:
                // This overload builds the V1 BluetoothDriver for every brand, unlike the second
                // overload, which chooses between LPCBluetoothDriver2 and BluetoothDriverV2.
                return createBluetoothDriverV1(puid, params, driverType, driverInstructionSet, parameter);
            case PRIVATE_PROTO:
                try {
                    // ReliablePrinterDriver receives only params and parameter, so the driver type
                    // and the MTPrtEscInstructionSet are stored on params first; the looked-up
                    // instruction set is not used here.
                    params.setDriverType(driverType);
                    params.setInstructionSet(new MTPrtEscInstructionSet());
                    return new ReliablePrinterDriver(puid, params, parameter);
                } catch (Exception e) {
                    // There is no return after the catch, so a failed construction falls through
                    // into the NSD_DRIVER/NETWORK case and a network driver is returned instead,
                    // built from params that already carry the changes made above.
                    LOGGER.warn("Maybe a reliable printer supporter missing.");
                    LOGGER.error("AndroidDriverFactory -> 创建高可用打印机出错 ReliablePrinterDriver->{}", e);
                }
            case NSD_DRIVER:
            case NETWORK:
                return createNetworkDriver(puid, params, driverType, driverInstructionSet, parameter);
            // Every other type, including the built-in printer types, goes to createLocalDriver,
            // which returns null for a type it does not list.
            default:
                return createLocalDriver(puid, params, driverType, driverInstructionSet, parameter);
        }
    }

    /**
     * The V2 path: params and parameters come from PrintDriver_Config_V2 by type, print type and
     * brand rather than being passed in.
     */
    @Override
    public Driver createDriver(String puid,
                                 DriverBrand driverBrand,
                                 PrintType printType,
                                 DriverType driverType, ExtraParam param) {
        DriverParams driverParams = PrintDriver_Config_V2.getDriverParams(driverType, printType, driverBrand);
        driverParams.setDriverVersion(param.driverVersion);
        DriverParameter driverParameter = PrintDriver_Config_V2
                .getDriverParameter(driverType, printType, driverBrand);
        // The instruction set is built from the TSPL and ESC sets that the looked-up params
        // themselves provide, not from a separate lookup.
        DriverInstructionSet driverInstructionSet = new DriverInstructionSet(
                driverParams.smartCastTsplInstructionSet(),
                driverParams.smartCastEscInstructionSet()
        );
        // Read from param.expandParams under the IS_SUPPORT_COLOR key and defaulting to false, so
        // expandParams must not be null.
        boolean isSupportColor = StringUtil.toBooleanOrDefault(param.expandParams.get(IS_SUPPORT_COLOR), false);
        // Only SPRT goes to the color drivers; any other brand with the flag set is built as a
        // normal printer.
        if (driverBrand == DriverBrand.SPRT && isSupportColor) {
            LOGGER.info("createDriver -> 创建SPRT双色打印机 driverParams->{}   parameter -> {}", driverParams, driverParameter);
            return createSPRTColorDriver(driverParams, driverParameter, puid, driverBrand, printType, driverType, param);
        }
        LOGGER.info("createDriver -> 创建通用打印机 driverParams->{}   parameter -> {}", driverParams, driverParameter);
        switch (driverType) {
            case USB:
                return createUsbDriver(puid, driverParams, driverType, driverInstructionSet, driverParameter);
            case SERIAL:
                // SERIAL, BLUETOOTH and the default case pass the type stored on driverParams, not
                // the driverType argument that was switched on.
                return createSerialDriver(puid, driverParams, driverParams.getDriverType(), driverInstructionSet, driverParameter);
            case BLUETOOTH:
                return createBluetoothDriver(puid, driverParams, driverParams.getDriverType(), driverInstructionSet, driverParameter);
            case COMM_DRIVER:
                // COMM_DRIVER uses the CommTzxDriverV2 variant when supportsMtdp accepts the brand
                // and extra params; otherwise it uses the generic CommDriverV2.
                if (CommTzxDriverV2.supportsMtdp(driverBrand, param)) {
                    return CommTzxDriverV2.createDriver(puid, driverParams, driverParameter);
                }
                return new CommDriverV2(puid, driverParams, driverParameter);
            case PARALLEL_DRIVER:
                return new ParallelDriver(puid, driverParams, driverParameter);
            case PRIVATE_PROTO:
                // As in the first overload, an exception falls through to the network case below.
                try {
                    return new ReliablePrinterDriver(puid, driverParams, driverParameter);
                } catch (Exception e) {
                    LOGGER.warn("Maybe a reliable printer supporter missing.");
                    LOGGER.error("createDriver -> 创建高可用打印机出错 ReliablePrinterDriver->{}", e);
                }
            case NSD_DRIVER:
            case NETWORK:
                return createNetworkDriver(puid, driverParams, driverParameter);
            default:
                return createLocalDriver(puid, driverParams, driverParams.getDriverType(), driverInstructionSet, driverParameter);
        }
    }

    /**
     * Lazy singleton: the outer null check avoids locking once the instance exists, and the inner
     * check under the class lock stops two threads from each creating one.
     */
    static AndroidDriverFactory getInstance() {
        if (INSTANCE == null) {
            synchronized (AndroidDriverFactory.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AndroidDriverFactory();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Protected, so instances come from getInstance or from subclasses.
     */
    protected AndroidDriverFactory() {

    }

    /**
     * 创建本地打印机驱动
     */
    private Driver createLocalDriver(String puid, DriverParams driverParams, DriverType driverType, DriverInstructionSet driverInstructionSet,
                                     DriverParameter parameter) {
        // The model on params is overwritten with the internal model mapped from Build.MODEL
        // before the switch, so it changes even when the result is null.
        driverParams.setModel(LocalModelUtil.getInnerModel(Build.MODEL));
        switch (driverType) {
            case SED:
                return new SedDriver(puid, driverParams, parameter, driverType, driverInstructionSet);
            case SUNMI:
                return new SunmiDriver(puid, driverParams, parameter, driverType, driverInstructionSet);
            case HISTONE:
                return new HiStoneDriver(puid, driverParams, parameter, driverType, driverInstructionSet);
            case VELLEREL:
                // Vellerel order of preference: SDK driver when enabled in config, then the service
                // driver when VellerelService is bound, else a Bluetooth driver.
                if (Environment.getConfig().isEnableVellerelSdkPrint()) {
                    return new VellerelSdkDriver(puid, driverParams, parameter, driverType, driverInstructionSet);
                } else if (VellerelService.isBound()) {
                    LOGGER.info("VellerelService is exist, create VellerelDriver");
                    return new VellerelDriver(puid, driverParams, parameter, driverType, driverInstructionSet);
                } else {
                    LOGGER.info("VellerelService is not exist, create VellerelBluetoothDriver");
                    // Flow-control, connection and font-width settings are looked up as for
                    // BLUETOOTH and replace the parameter passed in. The driver itself still
                    // receives the VELLEREL driverType.
                    final DriverType originDriverType = DriverType.BLUETOOTH;
                    FlowControlParameter writeFlowControl = PrintDriver_Config.getFlowControlParameter(originDriverType, driverParams);
                    FlowControlParameter writeFlowControl2 = PrintDriver_Config.getFlowControlParameter2(originDriverType, driverParams);
                    ConnectionParameter connectionParameter = PrintDriver_Config.getConnectionParameter(originDriverType, driverParams);
                    FontWidthParameter fontWidthParameter = PrintDriver_Config.getFontWidthParameter(originDriverType, driverParams);
                    DriverParameter driverParameter = new DriverParameter(
                            connectionParameter,
                            writeFlowControl,
                            writeFlowControl2,
                            fontWidthParameter);
                    LOGGER.info("type -> {} parameter -> {} jobBuilder -> {}", driverType.getPrefix(), driverParameter.toString());
                    // The Bluetooth variant is given the rebuilt driverParameter, not the
                    // parameter argument.
                    return new VellerelBluetoothDriver(puid, driverParams, driverParameter, driverType, driverInstructionSet);
                }
            case ACR:
                return new AcrDriver(puid, driverParams, parameter, driverType, driverInstructionSet);
            case MTS4S:
            case MTS4Sp:
                return new MTS4Driver(puid, driverParams, parameter, driverType, driverInstructionSet);
            case MTServiceDriver:
                return new MTServiceDriver(puid, driverParams, parameter, driverType, driverInstructionSet);
            case CENTERM_PRINTER:
                // The service driver is chosen only when the config enables it and waitForInit
                // returns true; waitForInit is evaluated only when the flag is on, and any other
                // outcome gives the virtual Bluetooth driver.
                if (Environment.getConfig().isEnableCentermServicePrint() && CentermMobileService.waitForInit()) {
                    LOGGER.info("创建升腾打印服务方案");
                    return new CentermMoblieDriver(puid, driverParams, parameter, driverType, driverInstructionSet);
                } else {
                    LOGGER.info("创建升腾虚拟蓝牙方案");
                    return new CentermBluetoothDriver(puid, driverParams, parameter, driverType, driverInstructionSet);
                }
            default:
                // A null here is returned unchanged by both createDriver overloads.
                return null;
        }
    }


    /**
     * 创建usb打印机驱动
     */
    private Driver createUsbDriver(String puid, DriverParams driverParams, DriverType driverType, DriverInstructionSet driverInstructionSet,
                                   DriverParameter parameter) {
        // MTPRT is handed entirely to AndroidMtUsbDriverFactory, so it skips the profession
        // settings below; every other brand breaks out of the switch.
        switch (driverParams.getBrand()) {
            case MTPRT:
                return AndroidMtUsbDriverFactory.createDriver(puid, driverParams, parameter, driverType, driverInstructionSet);
            default:
                break;
        }
        // 职业打印机个性化设置
        ProfessionUtil.applyProfessionSettings(puid, driverParams, driverInstructionSet);
        // The settings have already been applied to driverParams and the instruction set at this
        // point, so the USB driver is created with them.
        return new AndroidUsbDriver(puid, driverParams, parameter, driverType, driverInstructionSet);
    }

    private Driver createSerialDriver(String puid, DriverParams driverParams, DriverType driverType, DriverInstructionSet driverInstructionSet,
                                      DriverParameter parameter) {
        // Matched on the exact Build.MODEL string: these three models use TelpoSerialDriver, and
        // any other model uses the generic SerialDriver.
        switch (Build.MODEL) {
            case "TPS650mt1":
            case "MTDP-618A":
            case "MTDP-619A":
                return new TelpoSerialDriver(puid, driverParams, parameter, driverType, driverInstructionSet);
            default:
                return new SerialDriver(puid, driverParams, parameter, driverType, driverInstructionSet);
        }
    }

    private Driver createBluetoothDriver(String puid, DriverParams driverParams, DriverType driverType,
                                         DriverInstructionSet driverInstructionSet, DriverParameter parameter) {
        DriverBrand driverBrand = driverParams.getBrand();
        // TSPL_THERMAL printing on MTPRT or MTDP uses LPCBluetoothDriver2, and everything else
        // uses BluetoothDriverV2; getPrintType must not return null, since equals is called on it.
        if (driverParams.getPrintType().equals(PrintType.TSPL_THERMAL) && (driverBrand == DriverBrand.MTPRT || driverBrand == DriverBrand.MTDP)) {
            return new LPCBluetoothDriver2(puid, driverParams, parameter);
        }
        return new BluetoothDriverV2(puid, driverParams, parameter);
    }

    private Driver createBluetoothDriverV1(String puid, DriverParams driverParams, DriverType type, DriverInstructionSet driverInstructionSet, DriverParameter driverParameter) {
        return new BluetoothDriver(puid, driverParams, driverParameter, type, driverInstructionSet);
    }

    /**
     * The expandParams key that both createDriver and createSPRTColorDriver read.
     */
    static final String IS_SUPPORT_COLOR = "isSupportColor";

    /**
     * Called only after the color flag was found true; it reads the same key again and passes the
     * value to setSupportEnumColor on whichever driver it builds.
     */
    private Driver createSPRTColorDriver(DriverParams driverParams,
                                         DriverParameter driverParameter,
                                         String puid,
                                         DriverBrand driverBrand,
                                         PrintType printType,
                                         DriverType driverType, ExtraParam param) {
        boolean isSupportColor = StringUtil.toBooleanOrDefault(param.expandParams.get(IS_SUPPORT_COLOR), false);
        // USB gets the Android USB color driver; every other type, serial and Bluetooth included,
        // gets a network color driver, the TSPL one when printType is TSPL_THERMAL.
        switch (driverType) {
            case USB:
                AbstractDriver usbDriver = SprtColorAndroidUsbDriver.create(puid, driverParams, driverParameter);
                usbDriver.setSupportEnumColor(isSupportColor);
                return usbDriver;
            default:
                if (printType == PrintType.TSPL_THERMAL) {
                    AbstractDriverV2 sprtTsplColorNetworkDriver = SprtTsplColorNetworkDriver.create(puid, driverParams, driverParameter);
                    sprtTsplColorNetworkDriver.setSupportEnumColor(isSupportColor);
                    return sprtTsplColorNetworkDriver;
                } else {
                    AbstractDriverV2 sprtColorNetworkDriver = SprtColorNetworkDriver.create(puid, driverParams, driverParameter);
                    sprtColorNetworkDriver.setSupportEnumColor(isSupportColor);
                    return sprtColorNetworkDriver;
                }
        }
    }


}
