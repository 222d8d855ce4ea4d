/*
 * Holds one JS template's metadata and optional source, and converts it to and from a DPObject and
 * from a JSFileBean. toDpObject and the DPObject constructor use the same six keys, and content is
 * not among them, so content only travels through the JSFileBean constructor.
 */
package com.dianping.picassocache;

import androidx.annotation.NonNull;

import com.dianping.archive.DPObject;
import com.dianping.picassocache.model.JSFileBean;

public class PicassoJsModel {
    /***
     * template的名字
     */
    public String name;
    /***
     * js的hashCode
     */
    public String hashCode;


    /**
     * Stays null after a DPObject round trip, because toDpObject does not write it and the
     * DPObject constructor does not read it.
     */
    public String content;

    /***
     * js的前端版本号
     */
    public String jsUpdateVersion;
    /***
     * 是否识别预加载
     */
    public boolean isPreLoadCache;
    public String divaBundleName;
    public String divaBundleVersion;

    /**
     * Leaves every string null and isPreLoadCache false until the caller assigns them.
     */
    public PicassoJsModel() {
    }

    public DPObject toDpObject() {
        return new DPObject().edit().putString("name", name)
                .putString("hashCode", hashCode)
                .putString("jsUpdateVersion", jsUpdateVersion)
                .putBoolean("isPreLoadCache", isPreLoadCache)
                .putString("divaBundleName", divaBundleName)
                .putString("divaBundleVersion", divaBundleVersion)
                .generate();
    }

    /**
     * Reads back exactly the keys written by toDpObject, so adding a field means updating both
     * places with the same key string.
     */
    public PicassoJsModel(DPObject dpObject) {
        name = dpObject.getString("name");
        hashCode = dpObject.getString("hashCode");
        jsUpdateVersion = dpObject.getString("jsUpdateVersion");
        isPreLoadCache = dpObject.getBoolean("isPreLoadCache");
        divaBundleName = dpObject.getString("divaBundleName");
        divaBundleVersion = dpObject.getString("divaBundleVersion");
    }

    /**
     * The bean must be non-null because every getter is called on it directly; this is the only
     * path that copies content.
     */
    public PicassoJsModel(@NonNull JSFileBean jsFileBean) {
        name = jsFileBean.getName();
        hashCode = jsFileBean.getHashcode();
        content = jsFileBean.getContent();
        jsUpdateVersion = jsFileBean.getJsUpdateVersion();
        isPreLoadCache = jsFileBean.isPreLoadCache();
        divaBundleName = jsFileBean.getDivaBundleName();
        divaBundleVersion = jsFileBean.getDivaBundleVersion();
    }
}
