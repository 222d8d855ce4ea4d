/*
 * Returns a new MCEPassport on every create call; nothing is cached.
 */
package com.meituan.epassport.base.mcsupport;

public class MCEPassportFactory {

    public static IMCEPassport create() {
        return new MCEPassport();
    }
}
