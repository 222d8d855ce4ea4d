/*
 * Gathers device details for log messages. collectDynamic lists attached input and USB devices
 * plus network type, CPU core count and maximum CPU frequency, but only for a message at level 2
 * or when no message is given; any other level gets an empty object. collectStatic records build
 * identity fields, the SDK level and total RAM text, and a failure there is logged while the
 * fields already added are kept.
 */
package com.sankuai.saas.foundation.log.environment;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.view.InputDevice;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.meituan.metrics.util.DeviceUtil;
import com.sankuai.saas.common.util.DeviceUtils;
import com.sankuai.saas.common.util.NetWorkUtils;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.log.Message;

import java.util.HashMap;

public class DeviceEnvironmentCollector implements EnvironmentCollector {

    @Override
    public @Nullable
    JSONObject collectDynamic(Message msg) {
        JSONObject deviceJO = new JSONObject();
        // Example: a message at level 1 returns {} at once, while a null message falls through and
        // collects everything.
        if (msg != null && msg.getLevel() != 2) {
            return deviceJO;
        }
        //输入设备
        int[] deviceIds = InputDevice.getDeviceIds();
        // The inputDevice key appears only when the system lists at least one id; an id whose
        // device is gone by lookup time gives null and is skipped.
        if (deviceIds != null && deviceIds.length > 0) {
            JSONArray inputJA = new JSONArray();
            for (int deviceId : deviceIds) {
                InputDevice id = InputDevice.getDevice(deviceId);
                if (id != null) {
                    JSONObject object = new JSONObject();
                    object.put("id", id.getId());
                    object.put("name", id.getName());
                    object.put("descriptor", id.getDescriptor());
                    object.put("keyboardType", id.getKeyboardType());
                    object.put("productId", id.getProductId());
                    object.put("vendorId", id.getVendorId());
                    object.put("sources", id.getSources());
                    inputJA.add(object);
                }
            }
            deviceJO.put("inputDevice", inputJA);
        }

        //USB设备
        UsbManager systemService = (UsbManager) SaContext.getContext().getSystemService(Context.USB_SERVICE);
        // A missing USB service counts as no devices, so the usbDevice key is left out.
        HashMap<String, UsbDevice> deviceList = systemService == null ? null : systemService.getDeviceList();

        if (CollectionUtils.isNotEmpty(deviceList)) {
            JSONArray deviceJA = new JSONArray();
            // Each map value is one attached device; the map's name keys are not used.
            for (UsbDevice value : deviceList.values()) {
                JSONObject object = new JSONObject();
                object.put("vendorId", value.getVendorId());
                object.put("productId", value.getProductId());
                object.put("deviceId", value.getDeviceId());
                object.put("deviceName", value.getDeviceName());
                int interfaceCount = value.getInterfaceCount();
                // interface holds only each interface's class code, in index order, and is left
                // out for a device with no interfaces.
                if (interfaceCount > 0) {
                    JSONArray interfaceJA = new JSONArray();
                    for (int i = 0; i < interfaceCount; ++i) {
                        interfaceJA.add(value.getInterface(i).getInterfaceClass());
                    }
                    object.put("interface", interfaceJA);
                }
                object.put("productName", value.getProductName());
                object.put("manufactureName", value.getManufacturerName());
                deviceJA.add(object);
            }
            deviceJO.put("usbDevice", deviceJA);
        }

        // 当前网络类型
        String networkType = NetWorkUtils.getNetworkTypeShortName(SaContext.getContext());
        deviceJO.put("network_type", networkType);

        // CPU核心数
        deviceJO.put("cpu_core_nums", DeviceUtil.getCpuCoreCount());
        // CPU最大频率
        deviceJO.put("cpu_max_freq", DeviceUtil.getCpuMaxFreq());

        return deviceJO;
    }


    @Override
    public @Nullable
    JSONObject collectStatic() {
        JSONObject deviceJO = new JSONObject();
        // A Throwable here is logged, and the fields put before it stay in the returned object.
        try {
            deviceJO.put("brand", Build.BRAND);
            deviceJO.put("manufacturer", Build.MANUFACTURER);
            deviceJO.put("model", Build.MODEL);
            deviceJO.put("product", Build.PRODUCT);
            deviceJO.put("device", Build.DEVICE);
            deviceJO.put("api_version", Build.VERSION.SDK_INT);
            deviceJO.put("phone_ram", DeviceUtils.getTotalMemoryGbText());
        } catch (Throwable e) {
            SaLogger.errorWithThrowable("DeviceEnvironment", "collect device info error", e);
        }

        return deviceJO;
    }
}
