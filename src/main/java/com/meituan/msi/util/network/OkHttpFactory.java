/*
 * Lazily builds and caches OkHttp clients on one process-wide singleton, all with 10-second
 * connect, read and write timeouts. The primary, secondary, tertiary and default clients share a
 * single Dispatcher, so their combined requests count against the same limits. The deprecated
 * legacy client runs on a separate Dispatcher with equal limits. Every accessor is synchronized on
 * the instance, so between releases each cached client is built at most once; release drops the
 * shared-dispatcher clients and cancels their calls.
 */
package com.meituan.msi.util.network;

import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

public class OkHttpFactory {

    /**
     * 10 * 1000 ms = 10 seconds, used for every timeout this factory sets.
     */
    public static final long DEFAULT_TIMEOUT_MS = 10 * 1000;

    private static final OkHttpFactory INSTANCE = new OkHttpFactory();

    private final long connectTimeoutMs = DEFAULT_TIMEOUT_MS;
    private final long readTimeoutMs = DEFAULT_TIMEOUT_MS;
    private final long writeTimeoutMs = DEFAULT_TIMEOUT_MS;
    private final long callTimeoutMs = DEFAULT_TIMEOUT_MS;

    /**
     * Shared by the four non-legacy clients. getDispatcher creates it on first use and release
     * resets it to null.
     */
    private Dispatcher dispatcher;

    private OkHttpClient primaryClient;
    private OkHttpClient secondaryClient;
    private OkHttpClient tertiaryClient;
    private OkHttpClient defaultClient;
    /**
     * Used only by legacyClient, so its calls sit outside the shared limits and are not cancelled
     * by release.
     */
    private Dispatcher altDispatcher;
    private OkHttpClient legacyClient;

    private OkHttpFactory() {}

    /**
     * Caps the dispatcher at 20 running calls in total and 20 per host. Because both limits are
     * equal, a single host may take all 20 slots, and further calls wait in the dispatcher's
     * queue.
     */
    private synchronized Dispatcher getDispatcher() {
        if (dispatcher == null) {
            dispatcher = new Dispatcher();
            dispatcher.setMaxRequests(20);
            dispatcher.setMaxRequestsPerHost(20);
        }
        return dispatcher;
    }

    private synchronized Dispatcher getAltDispatcher() {
        if (altDispatcher == null) {
            altDispatcher = new Dispatcher();
            altDispatcher.setMaxRequests(20);
            altDispatcher.setMaxRequestsPerHost(20);
        }
        return altDispatcher;
    }

    /**
     * Cancels every queued and running call on the shared dispatcher, then drops that dispatcher
     * and its four clients, so the next getter builds a fresh dispatcher and client. legacyClient
     * and altDispatcher are kept. Nothing happens if the shared dispatcher was never created.
     */
    public synchronized void release() {
        if (dispatcher != null) {
            dispatcher.cancelAll();
            primaryClient = null;
            secondaryClient = null;
            tertiaryClient = null;
            defaultClient = null;
            dispatcher = null;
        }
    }

    /**
     * getDispatcher is also synchronized on this instance. The nested call reacquires the same
     * re-entrant monitor, so the client and its dispatcher are created under one lock.
     */
    public synchronized OkHttpClient getPrimaryClient() {
        if (primaryClient == null) {
            primaryClient =
                new OkHttpClient.Builder()
                    .dispatcher(getDispatcher())
                    .connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS)
                    .writeTimeout(writeTimeoutMs, TimeUnit.MILLISECONDS)
                    .build();
        }
        return primaryClient;
    }

    /**
     * Built the same way as getPrimaryClient but cached in its own field, so it is a separate
     * OkHttpClient that shares the same dispatcher and limits.
     */
    public synchronized OkHttpClient getSecondaryClient() {
        if (secondaryClient == null) {
            secondaryClient = new OkHttpClient.Builder()
                    .dispatcher(getDispatcher())
                    .connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS)
                    .writeTimeout(writeTimeoutMs, TimeUnit.MILLISECONDS)
                    .build();
        }
        return secondaryClient;
    }

    public synchronized OkHttpClient getTertiaryClient() {
        if (tertiaryClient == null) {
            tertiaryClient = new OkHttpClient.Builder()
                    .dispatcher(getDispatcher())
                    .connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS)
                    .writeTimeout(writeTimeoutMs, TimeUnit.MILLISECONDS)
                    .build();
        }
        return tertiaryClient;
    }

    @Deprecated
    public synchronized OkHttpClient getLegacyClient() {
        // Built on the alternate dispatcher. release never clears it, so once built this instance
        // stays for the life of the singleton.
        if (legacyClient == null) {
            legacyClient =
                    new OkHttpClient.Builder()
                            .dispatcher(getAltDispatcher())
                            .connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS)
                            .readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS)
                            .writeTimeout(writeTimeoutMs, TimeUnit.MILLISECONDS)
                            .build();
        }
        return legacyClient;
    }

    /**
     * 获取默认 client
     */
    public synchronized OkHttpClient getDefaultClient() {
        // Same settings and dispatcher as the other shared clients. release clears it, and callers
        // that still hold an old reference keep using the old dispatcher, not the one created
        // afterwards.
        if (defaultClient == null) {
            defaultClient =
                    new OkHttpClient.Builder()
                            .dispatcher(getDispatcher())
                            .connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS)
                            .readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS)
                            .writeTimeout(writeTimeoutMs, TimeUnit.MILLISECONDS)
                            .build();
        }
        return defaultClient;
    }

    /**
     * Returns the eagerly created singleton; the private constructor prevents other instances.
     */
    public static OkHttpFactory getInstance() {
        return INSTANCE;
    }
}
