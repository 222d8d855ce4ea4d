package com.sankuai.reco.android.network;

/**
 * The backend hosts per environment and the environment in use.
 */
public interface IHosts {

    /**
     * The host of the environment in use.
     */
    String getDefaultHost();

    int getEnv();

    void setEnv(int env);

    String getDevHost();

    String getOnlineHost();

    String getStageHost();

    String getTestHost();
}
