/*
 * Serializable holder for an error code, message, underlying cause and extra string key-value
 * details.
 */
package com.sankuai.saas.biz.account.trantor.model;

import java.io.Serializable;
import java.util.Map;

public class EPassportError implements Serializable
{
    public int errorCode;
    public String errorMessage;
    public Throwable cause;
    public Map<String, String> extras;
}
