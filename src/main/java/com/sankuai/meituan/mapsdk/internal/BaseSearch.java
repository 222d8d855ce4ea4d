/*
 * Shared plumbing for search clients. The constructor initialises GlobalConfig and takes a cached
 * IStarShip with the report and facade-auth interceptors. Subclasses then use the helpers to build
 * auth parameters, flatten request objects into string maps by reflection, and serialise bodies to
 * JSON. They also convert failures into MTMapException.
 */
package com.sankuai.meituan.mapsdk.internal;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.sankuai.meituan.mapfoundation.starship.IRequest;
import com.sankuai.meituan.mapfoundation.starship.IStarShip;
import com.sankuai.meituan.mapfoundation.starship.StarShipCarrier;
import com.sankuai.meituan.mapfoundation.starship.interceptor.FacadeAuthInterceptor;
import com.sankuai.meituan.mapsdk.search.core.MTMapException;
import com.sankuai.meituan.mapsdk.search.core.SearchPlatform;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

abstract class BaseSearch {

    /**
     * Network carrier shared by subclass requests, assigned once in the constructor.
     */
    protected final IStarShip starShip;

    BaseSearch(@NonNull Context context) {
        // A null context skips GlobalConfig initialisation, but the ship is still obtained.
        if (context != null) {
            GlobalConfig.init(context.getApplicationContext());
        }
        starShip = StarShipCarrier.getCachedShip(false, null, ReportInterceptor.getInstance(), FacadeAuthInterceptor.getInstance());
    }

    protected MTMapException toMapException(Exception exception) {
        // Classification looks only at the cause. BusinessException is tested before IOException
        // because it extends IOException and would otherwise map to 1810.
        Throwable throwable = exception.getCause();
        if (throwable instanceof BusinessException) {
            BusinessException businessException = (BusinessException) throwable;
            // The server code is translated through GlobalConfig, and its detail becomes the
            // exception message.
            int code = GlobalConfig.mapStatusCode(businessException.getCode());
            return new MTMapException(code, "", businessException.getDetail());
        } else if (throwable instanceof IOException) {
            // Any other I/O cause gives 1810, anything else 1890, including a null cause. Both use
            // the wrapper's toString as message.
            return new MTMapException(1810, "", exception.toString());
        } else {
            return new MTMapException(1890, "", exception.toString());
        }
    }

    protected Map<String, Object> buildRequestParams(@NonNull String path,
                                                     String eventArea,
                                                     SearchPlatform platform) {
        String defaultPlatform = SearchPlatform.Android.toString();
        Map<String, Object> requestParams = FacadeAuthInterceptor.buildParams(
                path,
                (platform != null) ? platform.toString() : defaultPlatform,
                eventArea,
                "4.1217.2"
        );
        // Adds the header-like entry into the map returned by buildParams before handing it back.
        requestParams.put("Connection", "close");
        return requestParams;
    }

    protected Map<String, Object> toParamMap(@NonNull Object object, boolean keyOnly) {
        final Map<String, Object> paramMap = new ArrayMap<>();
        // In key-only mode just the declared "key" field is read. If it is absent, the exception
        // is printed and the map stays empty.
        if (keyOnly) {
            try {
                final Field field;
                field = object.getClass().getDeclaredField("key");
                field.setAccessible(true);
                final Object value = field.get(object);
                // Null values and values whose toString is empty are left out, in both modes.
                if (value != null && !value.toString().isEmpty()) {
                    paramMap.put("key", value.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Only fields declared by the object's own class are seen, not inherited ones.
            final Field[] fields = object.getClass().getDeclaredFields();
            if (fields != null && fields.length > 0) {
                // One try wraps the whole loop, so a failing field stops collection but keeps
                // entries already added.
                try {
                    for (Field field : fields) {
                        field.setAccessible(true);
                        String key = field.getName();
                        Object value = field.get(object);
                        if (value != null && !value.toString().isEmpty()) {
                            // Prefer the serialized name over the field name when present
                            SerializedName serializedName = field.getAnnotation(SerializedName.class);
                            if (serializedName != null && !TextUtils.isEmpty(serializedName.value())) {
                                key = serializedName.value();
                            }
                            // Every value is stored as its toString text, e.g. an Integer 10
                            // becomes "10".
                            paramMap.put(key, value.toString());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return paramMap;
    }

    protected Map<String, Object> buildDefaultParams(@NonNull String path) {
        // Uses no event area and the default Android platform.
        return buildRequestParams(path, null, null);
    }

    protected IRequest.IRequestBody toRequestBody(Object object) {
        return IRequest.RequestBodyBuilder.fromBytes(
                "application/json; charset=utf-8",
                new Gson().toJson(object).getBytes()
        );
    }

    /**
     * Identifies the caller's source, supplied by subclasses.
     */
    abstract String getSource();

}
