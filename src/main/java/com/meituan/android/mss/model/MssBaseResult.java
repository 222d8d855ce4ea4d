package com.meituan.android.mss.model;

/**
 * Common base of the results the tunnels hand to STNetworkTunnel.Callback.onSuccess.
 */
public class MssBaseResult {
}
