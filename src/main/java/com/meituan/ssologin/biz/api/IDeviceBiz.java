/*
 * Contract for listing and deleting the devices tied to a user. Both calls are keyed by the ssoId
 * string and return an Observable wrapped in DeviceBaseResponse.
 */
package com.meituan.ssologin.biz.api;

import com.meituan.ssologin.entity.response.DeleteDeviceResponse;
import com.meituan.ssologin.entity.response.DeviceBaseResponse;
import com.meituan.ssologin.entity.response.DeviceListResponse;

import io.reactivex.Observable;

public interface IDeviceBiz {

    /**
     * 查询对应用户列表
     */
    Observable<DeviceBaseResponse<DeviceListResponse>> queryDevices2(String ssoId2);

    /**
     * 删除设备
     *
     * @param ssoId2 用户 ID
     */
    Observable<DeviceBaseResponse<DeleteDeviceResponse>> deleteDevice(String ssoId2, String deviceId);
}
