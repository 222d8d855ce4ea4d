/*
 * Response model with status, message and an integer result; @Keep stops shrinking tools from
 * removing or renaming it.
 */
package com.meituan.sankuai.navisdk.api.inside.dto;

import androidx.annotation.Keep;

@Keep
public class FeedbackResultDTO {
    public int status;
    public String msg;
    public int result;
}
