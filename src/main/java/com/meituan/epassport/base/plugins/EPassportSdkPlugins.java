/*
 * Process-wide static registry of callback hooks. It has one slot each for the sign-up,
 * token-refresh and add-related-account hooks, and a map of login hooks keyed by a string tag.
 * Each getter lazily installs a default instance, whose methods all return false, when its slot is
 * empty. A set replaces the hook, and a clear or remove empties the slot; the next get then
 * installs a fresh default, so in single-threaded use a getter never returns null.
 */
package com.meituan.epassport.base.plugins;

import com.meituan.epassport.base.plugins.callbacks.EPassportAddRelatedAccountHook;
import com.meituan.epassport.base.plugins.callbacks.EPassportLoginHook;
import com.meituan.epassport.base.plugins.callbacks.EPassportSignUpHook;
import com.meituan.epassport.base.plugins.callbacks.EPassportTokenRefreshHook;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

public class EPassportSdkPlugins {

    private static AtomicReference<EPassportSignUpHook> signUpHook = new AtomicReference<>();
    private static AtomicReference<EPassportTokenRefreshHook> tokenRefreshHook = new AtomicReference<>();
    private static AtomicReference<EPassportAddRelatedAccountHook> addRelatedAccountHook = new AtomicReference<>();
    /**
     * ConcurrentHashMap rejects null keys and values, so a null tag or null hook passed to
     * setLoginHook throws NullPointerException, as does getLoginHook with a null tag.
     */
    private static ConcurrentHashMap<String, EPassportLoginHook> loginHooks = new ConcurrentHashMap<>();

    public static EPassportAddRelatedAccountHook getAddRelatedAccountHook() {
        if (addRelatedAccountHook.get() == null) {
            // compareAndSet installs the default only if the slot is still null, so when two
            // threads race here one default wins and both then read that same instance.
            addRelatedAccountHook.compareAndSet(null, new EPassportAddRelatedAccountHook());
        }
        return addRelatedAccountHook.get();
    }

    public static EPassportLoginHook getLoginHook(String tag) {
        if (loginHooks.get(tag) == null) {
            // putIfAbsent keeps a hook that another thread stored between the check and this call,
            // rather than overwriting it with a new default.
            loginHooks.putIfAbsent(tag, new EPassportLoginHook());
        }
        return loginHooks.get(tag);
    }

    public static EPassportSignUpHook getSignUpHook() {
        if (signUpHook.get() == null) {
            signUpHook.compareAndSet(null, new EPassportSignUpHook());
        }
        return signUpHook.get();
    }

    public static EPassportTokenRefreshHook getTokenRefreshHook() {
        if (tokenRefreshHook.get() == null) {
            tokenRefreshHook.compareAndSet(null, new EPassportTokenRefreshHook());
        }
        return tokenRefreshHook.get();
    }

    public static void setAddRelatedAccountHook(EPassportAddRelatedAccountHook hook) {
        // Passing null here has the same effect as clearAddRelatedAccountHook.
        addRelatedAccountHook.set(hook);
    }

    public static void setDefaultLoginHook(EPassportLoginHook hook) {
        // The default tag is the string "epassport". setDefaultLoginHook and
        // removeDefaultLoginHook both target that key, and getLoginHook("epassport") reads it.
        setLoginHook("epassport", hook);
    }

    public static void setLoginHook(String tag, EPassportLoginHook hook) {
        loginHooks.put(tag, hook);
    }

    public static void setSignUpHook(EPassportSignUpHook hook) {
        signUpHook.set(hook);
    }

    public static void setTokenRefreshHook(EPassportTokenRefreshHook hook) {
        tokenRefreshHook.set(hook);
    }

    public static void removeDefaultLoginHook() {
        removeLoginHook("epassport");
    }

    public static void removeLoginHook(String tag) {
        loginHooks.remove(tag);
    }

    public static void clearAddRelatedAccountHook() {
        addRelatedAccountHook.set(null);
    }

    public static void clearSignUpHook() {
        signUpHook.set(null);
    }

    public static void clearTokenRefreshHook() {
        tokenRefreshHook.set(null);
    }
}
