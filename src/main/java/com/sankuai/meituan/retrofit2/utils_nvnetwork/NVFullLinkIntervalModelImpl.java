/*
 * Wraps an NVFullLinkIntervalModel as a DefaultNVFullLinkIntervalModel by forwarding each accessor
 * to the wrapped object, each one to the next letter along: a returns originModel.b(), b returns
 * originModel.c(), and so on until g returns originModel.h(). The wrapper keeps no values of its
 * own, so every call reads the wrapped model at that moment.
 */
package com.sankuai.meituan.retrofit2.utils_nvnetwork;

import androidx.annotation.NonNull;

import com.dianping.nvnetwork.NVFullLinkIntervalModel;
import com.sankuai.meituan.retrofit2.ext.DefaultNVFullLinkIntervalModel;

import java.util.Objects;

/**
 * 代理 NVFullLinkIntervalModel，各取值转发给原始对象
 */
class NVFullLinkIntervalModelImpl extends DefaultNVFullLinkIntervalModel {

    /**
     * Set once in the constructor and never null after it, so the accessors below need no null
     * check.
     */
    private NVFullLinkIntervalModel originModel;

    /**
     * originModel 不能为空
     */
    NVFullLinkIntervalModelImpl(@NonNull NVFullLinkIntervalModel originModel) {
        // Fails with a NullPointerException at construction rather than on a later accessor call.
        Objects.requireNonNull(originModel, "originModel=null");
        this.originModel = originModel;
    }


    @Override
    public double a() {
        return originModel.b();
    }

    @Override
    public double b() {
        return originModel.c();
    }

    @Override
    public double c() {
        return originModel.d();
    }

    @Override
    public double d() {
        return originModel.e();
    }

    @Override
    public double e() {
        return originModel.f();
    }

    @Override
    public double f() {
        return originModel.g();
    }

    @Override
    public double g() {
        return originModel.h();
    }
}
