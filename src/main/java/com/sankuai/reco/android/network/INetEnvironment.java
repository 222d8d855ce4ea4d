package com.sankuai.reco.android.network;

/**
 * What the network module needs to know about the app and the signed-in user for its requests.
 */
public interface INetEnvironment {

    int appId();

    boolean debug();

    String token();

    long userId();

    String uuid();

    String versionName();
}
