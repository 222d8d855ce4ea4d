/*
 * Declares the single remote call that turns a PoiInfoByIdRequest into a PoiInfoResponse delivered
 * through an RxJava Observable.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

import com.meituan.firefly.annotations.Field;
import com.meituan.firefly.annotations.Func;

import org.apache.thrift.TException;

import rx.Observable;

public interface RPoiInfoByIdService {

    /**
     * oneway = false means a reply is expected. The listed field id 1 maps the service exception
     * resException to ResException.
     */
    @Func(oneway = false,value= {
        @Field(id = 1, name = "resException", required = false)
    })
    Observable<PoiInfoResponse> getPoiInfoById(@Field(id = 1, name = "poiInfoByIdRequest", required = false) PoiInfoByIdRequest request) throws ResException, TException;

}
