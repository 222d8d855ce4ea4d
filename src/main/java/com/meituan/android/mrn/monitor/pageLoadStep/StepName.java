/*
 * Names the page-load steps that PageLoadStepMonitor tracks; each constant carries a key, an event
 * name and a Chinese label. toString returns the key, so the key forms the entries of the
 * monitor's timestamp map.
 */
package com.meituan.android.mrn.monitor.pageLoadStep;

import androidx.annotation.NonNull;

public enum StepName {
    MRN_CONTAINER_CREATE("mrn_container_create","RCF_C_MRNPageCreated", "容器创建"),
    MRN_BUNDLE_PREPARE("mrn_bundle_prepare","RCF_C_MRNBundlePrepare", "包准备"),
    MRN_FETCH_ENGINE("mrn_fetch_engine","RCF_C_MRNFetchEngine", "获取引擎"),
    MRN_BUNDLE_LOAD_SOURCE("mrn_bundle_load_source","RCF_C_MRNBundleLoadSource", "包加载"),
    MRN_BUNDLE_EXECUTE("mrn_bundle_execute","RCF_C_MRNBundleExecuted", "包运行"),
    MRN_NODE_RENDER("mrn_node_render","RCF_C_MRNNodeRender", "节点稳定"),
    MRN_PIC_RENDER("mrn_pic_render","RCF_C_MRNPicRender", "图片加载"),
    ;

    StepName(String key, String eventName, String label){
        this.key=key;
        this.eventName=eventName;
        this.label=label;
    }

    private String label;
    private String eventName;
    private String key;

    public String getLabel() {
        return label;
    }

    public String getEventName() {
        return eventName;
    }

    public String getKey() {
        return key;
    }

    @NonNull
    @Override
    public String toString() {
        return key;
    }
}
