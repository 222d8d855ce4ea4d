/*
 * Turns one annotated interface method into a reusable save operation. parse reads the method's
 * annotations once into a LinkInfo and device type, and rejects methods that lack a link type or
 * path. Link caches the result, so each later proxy call runs invoke with that same LinkInfo: the
 * first argument is turned into JSON text, its records are counted in LinkMonitor, and a
 * DataEntity is passed with the LinkInfo to the Handler.
 */
package com.meituan.banma.matrix.wifi.link;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.meituan.banma.matrix.wifi.config.MatrixConfig;
import com.meituan.banma.matrix.wifi.link.annotation.ArrayData;
import com.meituan.banma.matrix.wifi.link.annotation.Compressed;
import com.meituan.banma.matrix.wifi.link.annotation.DeviceType;
import com.meituan.banma.matrix.wifi.link.annotation.LinkType;
import com.meituan.banma.matrix.wifi.link.annotation.RealTime;
import com.meituan.banma.matrix.wifi.link.monitor.LinkMonitor;
import com.meituan.banma.matrix.wifi.link.storage.entity.DataEntity;
import com.meituan.banma.matrix.wifi.link.storage.entity.LinkInfo;
import com.meituan.banma.matrix.wifi.time.AppClock;
import com.meituan.banma.matrix.wifi.utils.IotJson;
import com.sankuai.meituan.retrofit2.http.Path;

import java.lang.reflect.Method;

public class LinkServiceMethod<T> extends ServiceMethod<T> {

    /**
     * Shared by every call of the method once Link has cached this object.
     */
    private LinkInfo linkInfo = new LinkInfo();//单方法的配置类
    /**
     * Stays null without a DeviceType annotation; equipmentType is then written as 0.
     */
    private IotType deviceType;

    private LinkServiceMethod() {
    }

    static <T> ServiceMethod<T> parse(Method method) {

        LinkServiceMethod<T> serviceMethod = new LinkServiceMethod<>();
        LinkInfo i = serviceMethod.getLinkInfo();
        //方法上配置的Path
        if (method.isAnnotationPresent(Path.class)) {
            Path requestMapping = method.getAnnotation(Path.class);
            i.setRelativeUrl(requestMapping.value());
        } else {
            i.setRelativeUrl(MatrixConfig.reportRelativeUrl);
        }

        if (method.isAnnotationPresent(RealTime.class)) {
            RealTime realTime = method.getAnnotation(RealTime.class);
            i.setRealTime(realTime.value());
        }

        if (method.isAnnotationPresent(Compressed.class)) {
            Compressed compressed = method.getAnnotation(Compressed.class);
            i.setCompressed(compressed.value());
        }

        if (method.isAnnotationPresent(LinkType.class)) {
            LinkType linkType = method.getAnnotation(LinkType.class);
            i.setLinkType(linkType.value());
        }

        // Only the presence of ArrayData matters; it sets the flag to true.
        if (method.isAnnotationPresent(ArrayData.class)) {
            ArrayData arrayData = method.getAnnotation(ArrayData.class);
            i.setArrayData(true);
        }

        if (method.isAnnotationPresent(DeviceType.class)) {
            DeviceType deviceType = method.getAnnotation(DeviceType.class);
            serviceMethod.deviceType = deviceType.value();
        }

        //LinkType不能为空
        if (TextUtils.isEmpty(i.getLinkType())) {
            // Thrown from parse, so the failure surfaces on the first call of the proxy method.
            throw new IllegalArgumentException("LinkType not present or null");
        }
        //path的属性不能为空
        if (TextUtils.isEmpty(i.getRelativeUrl())) {
            // Reached only when a Path annotation gives an empty value, since the default URL is
            // used otherwise.
            throw new IllegalArgumentException("Path not present or null");
        }

        return serviceMethod;
    }

    private void addCommonFields(JsonObject jsonObject) {
        jsonObject.addProperty("equipmentType", deviceType != null ? deviceType.getValue() : 0);
        // In seconds: 1,700,000,000,123 ms gives 1,700,000,000.
        jsonObject.addProperty("collectTimestamp", AppClock.getCurrentTimeMillis() / 1000L);
    }

    @Override
    T invoke(Object[] args) {
        // Only the first argument is used; any further arguments are ignored.
        if (args.length <= 0) {
            return null;
        }

        //非String参数序列化为Json，并补充公共字段
        Object first = args[0];
        String data = null;
        int dataSize = 1;

        if (!(first instanceof String)) {
            // Objects are serialized with the shared Gson instance so the common fields can be
            // added before the JSON is written out as text.
            JsonElement jsonElement = IotJson.getGson().toJsonTree(first);
            if (jsonElement.isJsonArray()) {
                JsonArray jsonElements = jsonElement.getAsJsonArray();
                // Only elements that are JSON objects get the common fields; other elements pass
                // through unchanged, yet every element counts toward dataSize.
                for (JsonElement child : jsonElements) {
                    if (child.isJsonObject()) {
                        JsonObject jsonObject = child.getAsJsonObject();
                        addCommonFields(jsonObject);
                    }
                }
                dataSize = jsonElements.size();
            } else {
                // A single object counts as one record.
                addCommonFields(jsonElement.getAsJsonObject());
            }
            data = jsonElement.toString();
        } else {
            // String arguments are stored as given, with no common fields added and a count of 1.
            data = (String) first;
        }

        LinkMonitor.getInstance().collect(linkInfo.getLinkType(), dataSize, linkInfo.isRealTime()); //此处是监控Data链路的
        //保存并上报
        DataEntity e = new DataEntity();
        e.setData(data);
        e.setTime(AppClock.getCurrentTimeMillis());
        e.setType(linkInfo.getLinkType());
        Link.getHandler().save(e, linkInfo);

        // Always returns null, so the proxy call yields nothing to its caller.
        return null;
    }

    LinkInfo getLinkInfo() {
        return linkInfo;
    }
}
