/*
 * Holds three licence providers (play, push and live), each set and read on its own, with no link
 * between them.
 */
package com.sankuai.meituan.mtlive.core;

/**
 * The licences an engine is set up with (MTLiveEngineEx.buildInitProvider).
 */
public class LiveInitProvider {
    /**
     * Each provider stays null until its setter is called, and a setter stores whatever it is
     * given, null included, so callers must allow for a missing licence.
     */
    private ILiveLicenseProvider playLicenseProvider;
    private ILiveLicenseProvider pushLicenseProvider;
    private ILiveLicenseProvider liveLicenseProvider;

    public void setPlayLicenseProvider(ILiveLicenseProvider provider) {
        playLicenseProvider = provider;
    }

    public void setPushLicenseProvider(ILiveLicenseProvider provider) {
        pushLicenseProvider = provider;
    }

    public void setLiveLicenseProvider(ILiveLicenseProvider provider) {
        liveLicenseProvider = provider;
    }

    public ILiveLicenseProvider getPlayLicenseProvider() {
        return playLicenseProvider;
    }

    public ILiveLicenseProvider getPushLicenseProvider() {
        return pushLicenseProvider;
    }

    public ILiveLicenseProvider getLiveLicenseProvider() {
        return liveLicenseProvider;
    }
}
