/*
 * Holds loader settings: unzip white lists for so and assets files, an init check switch, names
 * whose so deletion is disabled, a sample rate and the lock retry switch. @Keep stops code
 * shrinking from removing or renaming the class and its members. Only the getters and
 * isDisableDeleteSo read the fields, and nothing here changes them after construction.
 */
package com.meituan.android.loader.impl.bean;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class DynHornConfig {
    private List<String> soUnzipWhiteList;
    private List<String> assetsUnzipWhiteList;
    private boolean disableInitCheck;
    private List<String> disableDeleteSo;

    private double babelSampleRate;

    private boolean lockRetry;//拿锁失败重试的开关，默认为true

    /**
     * A null or empty list disables nothing, so every name gives false; otherwise the match is an
     * exact List.contains on the name.
     */
    public boolean isDisableDeleteSo(String name) {
        if (disableDeleteSo == null || disableDeleteSo.isEmpty()) {
            return false;
        }
        return disableDeleteSo.contains(name);
    }

    /**
     * Only this constructor sets lockRetry to true; every other field keeps its Java default of
     * null, false or 0.0.
     */
    public DynHornConfig() {
        lockRetry = true;
    }

    /**
     * Unlike the no-arg constructor, lockRetry is taken exactly as passed, and the lists are
     * stored as given.
     */
    public DynHornConfig(List<String> soUnzipWhiteList, List<String> assetsUnzipWhiteList,
                         boolean disableInitCheck, List<String> disableDeleteSo, double babelSampleRate,boolean lockRetry) {
        this.soUnzipWhiteList = soUnzipWhiteList;
        this.assetsUnzipWhiteList = assetsUnzipWhiteList;
        this.disableInitCheck = disableInitCheck;
        this.disableDeleteSo = disableDeleteSo;
        this.babelSampleRate = babelSampleRate;
        this.lockRetry = lockRetry;
    }

    public List<String> getAssetsUnzipWhiteList() {
        return assetsUnzipWhiteList;
    }

    public double getBabelSampleRate() {
        return babelSampleRate;
    }

    public List<String> getSoUnzipWhiteList() {
        return soUnzipWhiteList;
    }

    public boolean isDisableInitCheck() {
        return disableInitCheck;
    }

    public boolean isLockRetry() {
        return lockRetry;
    }

    @Override
    public String toString() {
        return "DynHornConfig{" +
                "soUnzipWhiteList=" + soUnzipWhiteList +
                ", assetsUnzipWhiteList=" + assetsUnzipWhiteList +
                ", disableInitCheck=" + disableInitCheck +
                ", disableDeleteSo=" + disableDeleteSo +
                ", babelSampleRate=" + babelSampleRate +
                ", lockRetry=" + lockRetry +
                '}';
    }
}
