/*
 * Serializable holder for request id, scene key, attribute type and scene config; PrintMsgBO reads
 * only its config, through getPrintSceneConfig.
 */
package com.sankuai.saas.biz.push.operation.print;

import androidx.annotation.Keep;

import com.sankuai.saas.biz.order.legacyprint.model.PrintSceneConfig;

import java.io.Serializable;

@Keep
public class PrintMsgInfo implements Serializable {

    public String requestId;

    public String printSceneUniqueKey;

    public String printAttributeType;

    public PrintSceneConfig config;

}
