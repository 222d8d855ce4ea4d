/*
 * Device listing and deletion on the IAM host. Both calls send the ssoId as a name=value cookie
 * string rather than as a plain parameter.
 */
package com.meituan.ssologin.biz.impl;

import com.meituan.ssologin.biz.api.BaseBiz;
import com.meituan.ssologin.biz.api.IDeviceBiz;
import com.meituan.ssologin.entity.response.DeleteDeviceResponse;
import com.meituan.ssologin.entity.response.DeviceBaseResponse;
import com.meituan.ssologin.entity.response.DeviceListResponse;

import io.reactivex.Observable;

public class DeviceBiz extends BaseBiz implements IDeviceBiz {


    @Override
    public Observable<DeviceBaseResponse<DeviceListResponse>> queryDevices2(String ssoId2) {
        // String concatenation turns a null ssoId2 into the text null, so a string is still sent.
        // For example, ssoId2 "abc" yields the prefix followed by "=abc".
        return getIamService().queryDevices("com.sankuai.it.iam.iamdc_ssoid=" + ssoId2);
    }

    @Override
    public Observable<DeviceBaseResponse<DeleteDeviceResponse>> deleteDevice(String ssoId2, String deviceId) {
        // Built exactly as in queryDevices2, so any change to the prefix must be made in both
        // places.
        String ssoCookie = "com.sankuai.it.iam.iamdc_ssoid=" + ssoId2;
        return getIamService().deleteDevice(ssoCookie, deviceId);
    }
}
