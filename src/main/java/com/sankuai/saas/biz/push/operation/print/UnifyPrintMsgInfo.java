/*
 * Gson target for one element of a unified template array; the converter copies its four fields
 * onto a copy of the base PrintMsgBO.
 */
package com.sankuai.saas.biz.push.operation.print;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * PrintMsgInfo的convert类，用来进行统一模版的打印
 */
@Keep
public class UnifyPrintMsgInfo implements Serializable {
    String pushContent;
    String requestId;
    String printSceneUniqueKey;
    int contentType;
}
