/*
 * Holds the login ticket string (tgc) in a process-wide singleton, with a memory cache in front of
 * QuickPreferences. Two stored forms exist: KEY_TGC_NEW holds the value as given, and KEY_TGC
 * holds a TokenManager-encrypted value that getOldTgc decrypts. Reads prefer memory, then the new
 * key, then the old key, and setTgc moves the value into the new key by removing the old entry.
 */
package com.meituan.ssologin.utils;

import android.text.TextUtils;

public class TgcManager {

    public static final String KEY_TGC = "key_tgc";
    public static final String KEY_TGC_NEW = "key_tgc_new";
    public static final String KEY_TGC_COOKIE = "key_tgc_cookie";

    private static TgcManager instance;

    private String tgc = "";

    /**
     * Double-checked locking: the lock is taken only when the first check finds no instance.
     */
    public static TgcManager getInstance() {
        if (instance == null) {
            synchronized (TgcManager.class) {
                if (instance == null) {
                    instance = new TgcManager();
                }
            }
        }
        return instance;
    }

    private TgcManager() {

    }

    // tgc is a credential, so logs only show whether it is set
    private static String mask(String value) {
        return TextUtils.isEmpty(value) ? "<empty>" : "<hidden>";
    }

    /**
     * An empty stored value is returned as is; otherwise decrypt yields "" if decoding or
     * decryption fails.
     */
    private String getOldTgc(){
        String tgcEncode = QuickPreferences.getInstance().getString(KEY_TGC, "");
        Utils.logDebug(this, "getOldTgc tgcEncode = " + mask(tgcEncode));
        if (!TextUtils.isEmpty(tgcEncode)) {
            return new TokenManager().decrypt(tgcEncode);
        } else {
            return tgcEncode;
        }
    }

    public void clearTgc() {
        this.tgc = "";
        QuickPreferences.getInstance().remove(KEY_TGC);
        QuickPreferences.getInstance().remove(KEY_TGC_NEW);
    }

    /**
     * Keeps the value only for the life of this instance: both stored copies are removed, so after
     * a restart getTgc finds nothing.
     */
    public void setTgcInMemory(String key) {
        this.tgc = key;
        QuickPreferences.getInstance().remove(KEY_TGC);
        QuickPreferences.getInstance().remove(KEY_TGC_NEW);
    }

    /**
     * this method just returned tgc in Shared preference.
     */
    public String getSPTgc() {
        // Ignores the memory copy and always rereads preferences, applying the same new-then-old
        // order.
        String tgcNew = QuickPreferences.getInstance().getString(KEY_TGC_NEW, "");
        Utils.logDebug(this, "getSPTgc tgcNew = " + mask(tgcNew));

        if (!TextUtils.isEmpty(tgcNew)) {
            return tgcNew;
        }
        String tgcOld = getOldTgc();
        Utils.logDebug(this, "getSPTgc tgcOld = " + mask(tgcOld));

        return tgcOld;
    }

    /**
     * get tgc from memory or Shared preference.
     */
    public String getTgc() {
        Utils.logDebug(this, "getTgc 1 tgc = " + mask(tgc));
        // Once a non-empty value is cached, later preference changes are not seen until the cache
        // is reset. If both stores are empty, tgc stays "" and the next call reads preferences
        // again.
        if (TextUtils.isEmpty(tgc)) {
            String tgcNew = QuickPreferences.getInstance().getString(KEY_TGC_NEW, "");
            Utils.logDebug(this, "getTgc 2 tgcNew = " + mask(tgcNew));
            if(!TextUtils.isEmpty(tgcNew)){
                tgc = tgcNew;
            } else {
                tgc = getOldTgc();
            }
        }
        Utils.logDebug(this, "getTgc 3 tgc = " + mask(tgc));
        return tgc;
    }

    /**
     * store tgc to memory and Shared preference.
     */
    public void setTgc(String key) {
        Utils.logDebug(this, "setTgc 1 tgc = " + mask(key));
        // An empty key clears only the memory copy; stored values stay, so the next getTgc reloads
        // them from preferences.
        this.tgc = key;
        if(!TextUtils.isEmpty(key)) {
            QuickPreferences.getInstance().putString(KEY_TGC_NEW, key);
            QuickPreferences.getInstance().remove(KEY_TGC);
        }
    }

}
