/*
 * Holds one replaceable hook object per account-management flow in process-wide static slots that
 * every caller shares. A getter returns the hook already in its slot, or installs and returns a
 * default instance when the slot is empty. A setter swaps in a caller-supplied hook, and a clear
 * empties the slot, so the next get installs a fresh default. Each slot is an AtomicReference, so
 * reads and replacements can happen from different threads without extra locking.
 */
package com.meituan.epassport.manage.plugins;

import com.meituan.epassport.manage.plugins.callbacks.EPassportAccountAddHook;
import com.meituan.epassport.manage.plugins.callbacks.EPassportBindEmailHook;
import com.meituan.epassport.manage.plugins.callbacks.EPassportBindPhoneHook;
import com.meituan.epassport.manage.plugins.callbacks.EPassportForgotOldPasswordHook;
import com.meituan.epassport.manage.plugins.callbacks.EPassportModifyAccountHook;
import com.meituan.epassport.manage.plugins.callbacks.EPassportModifyNameHook;
import com.meituan.epassport.manage.plugins.callbacks.EPassportModifyPasswordHook;
import com.meituan.epassport.manage.plugins.callbacks.EpassportForgotHook;

import java.util.concurrent.atomic.AtomicReference;

public class EPassportManagerPlugins {

    /**
     * Every slot starts empty; null means no hook has been requested or set yet.
     */
    private static final AtomicReference<EpassportForgotHook> forgotHook = new AtomicReference<>();
    private static final AtomicReference<EPassportModifyAccountHook> modifyAccountHook = new AtomicReference<>();
    private static final AtomicReference<EPassportModifyNameHook> modifyNameHook = new AtomicReference<>();
    private static final AtomicReference<EPassportModifyPasswordHook> modifyPasswordHook = new AtomicReference<>();
    private static final AtomicReference<EPassportForgotOldPasswordHook> forgotOldPasswordHook = new AtomicReference<>();
    private static final AtomicReference<EPassportBindPhoneHook> bindPhoneHook = new AtomicReference<>();
    private static final AtomicReference<EPassportBindEmailHook> bindEmailHook = new AtomicReference<>();
    private static final AtomicReference<EPassportAccountAddHook> accountAddHook = new AtomicReference<>();

    /**
     * Check-then-compareAndSet lazy default, repeated in every getter. If two threads both see
     * null, each builds a default, but only the first compareAndSet succeeds. Both then return
     * atomic.get(), so they receive the same winning instance and the losing object is simply
     * dropped.
     */
    public static EPassportAccountAddHook getAccountAddHook() {
        AtomicReference<EPassportAccountAddHook> atomic = accountAddHook;
        if (atomic.get() == null) {
            atomic.compareAndSet(null, new EPassportAccountAddHook());
        }
        // Reads the slot again instead of returning the newly built object, because that object
        // may have lost the compareAndSet race.
        return atomic.get();
    }

    public static EPassportBindEmailHook getBindEmailHook() {
        AtomicReference<EPassportBindEmailHook> atomic = bindEmailHook;
        if (atomic.get() == null) {
            atomic.compareAndSet(null, new EPassportBindEmailHook());
        }
        return atomic.get();
    }

    public static EPassportBindPhoneHook getBindPhoneHook() {
        AtomicReference<EPassportBindPhoneHook> atomic = bindPhoneHook;
        if (atomic.get() == null) {
            atomic.compareAndSet(null, new EPassportBindPhoneHook());
        }
        return atomic.get();
    }

    public static EpassportForgotHook getForgotHook() {
        AtomicReference<EpassportForgotHook> atomic = forgotHook;
        if (atomic.get() == null) {
            atomic.compareAndSet(null, new EpassportForgotHook());
        }
        // Same lazy pattern; a hook installed earlier through setForgotHook is returned as-is and
        // no default is created.
        return atomic.get();
    }

    public static EPassportForgotOldPasswordHook getForgotOldPasswordHook() {
        AtomicReference<EPassportForgotOldPasswordHook> atomic = forgotOldPasswordHook;
        if (atomic.get() == null) {
            atomic.compareAndSet(null, new EPassportForgotOldPasswordHook());
        }
        return atomic.get();
    }

    public static EPassportModifyAccountHook getModifyAccountHook() {
        AtomicReference<EPassportModifyAccountHook> atomic = modifyAccountHook;
        if (atomic.get() == null) {
            atomic.compareAndSet(null, new EPassportModifyAccountHook());
        }
        return atomic.get();
    }

    public static EPassportModifyNameHook getModifyNameHook() {
        AtomicReference<EPassportModifyNameHook> atomic = modifyNameHook;
        if (atomic.get() == null) {
            atomic.compareAndSet(null, new EPassportModifyNameHook());
        }
        return atomic.get();
    }

    public static EPassportModifyPasswordHook getModifyPasswordHook() {
        AtomicReference<EPassportModifyPasswordHook> atomic = modifyPasswordHook;
        if (atomic.get() == null) {
            atomic.compareAndSet(null, new EPassportModifyPasswordHook());
        }
        return atomic.get();
    }

    /**
     * Replaces whatever is in the slot, including a default a getter installed earlier; callers
     * already holding the old hook keep that reference. Passing null has the same effect as the
     * matching clear method.
     */
    public static void setAccountAddHook(EPassportAccountAddHook hook) {
        accountAddHook.set(hook);
    }

    public static void setBindEmailHook(EPassportBindEmailHook hook) {
        bindEmailHook.set(hook);
    }

    public static void setBindPhoneHook(EPassportBindPhoneHook hook) {
        bindPhoneHook.set(hook);
    }

    public static void setForgotHook(EpassportForgotHook hook) {
        forgotHook.set(hook);
    }

    public static void setForgotOldPasswordHook(EPassportForgotOldPasswordHook hook) {
        forgotOldPasswordHook.set(hook);
    }

    public static void setModifyAccountHook(EPassportModifyAccountHook hook) {
        modifyAccountHook.set(hook);
    }

    public static void setModifyNameHook(EPassportModifyNameHook hook) {
        modifyNameHook.set(hook);
    }

    public static void setModifyPasswordHook(EPassportModifyPasswordHook hook) {
        // Takes effect for the next getModifyPasswordHook call only; earlier results are not
        // updated.
        modifyPasswordHook.set(hook);
    }

    /**
     * After a clear, the next getter call installs a new default instance, not the hook that was
     * set before.
     */
    public static void clearModifyNameHook() {
        modifyNameHook.set(null);
    }

    public static void clearAccountAddHook() {
        accountAddHook.set(null);
    }

    public static void clearBindEmailHook() {
        bindEmailHook.set(null);
    }

    public static void clearBindPhoneHook() {
        bindPhoneHook.set(null);
    }

    public static void clearForgotHook() {
        forgotHook.set(null);
    }

    public static void clearForgotOldPasswordHook() {
        forgotOldPasswordHook.set(null);
    }

    public static void clearModifyAccountHook() {
        modifyAccountHook.set(null);
    }

    public static void clearModifyPasswordHook() {
        // Leaves the slot empty, so getModifyPasswordHook will build a new default the next time
        // it is called.
        modifyPasswordHook.set(null);
    }

}
