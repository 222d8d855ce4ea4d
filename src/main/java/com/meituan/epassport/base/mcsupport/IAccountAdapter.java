/*
 * Converts account state between a string-keyed map and the SDK's stored login model.
 */
package com.meituan.epassport.base.mcsupport;

import java.util.Map;

public interface IAccountAdapter {

    boolean restoreAccount(Map<String, Object> accountMap);

    Map<String, Object> toAccountMap();
}
