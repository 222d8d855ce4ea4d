/*
 * Gives an engine the url and the key of one licence.
 */
package com.sankuai.meituan.mtlive.core;

public interface ILiveLicenseProvider {
    String getLicenseUrl();

    String getLicenseKey();
}
