/*
 * Wraps the platform TelecomManager so that each query, and the in-call screen request, reaches it
 * only through MtSystemCallManager.executeSystemCall. Each method first checks that the service
 * was obtained, then hands executeSystemCall a short key naming the operation, the callerId fixed
 * at construction, the same one-element String array, false, and an anonymous SystemCall whose
 * call() makes the real platform call. Object results are returned as given, and boolean results
 * map null to false. All methods share the one TelecomManager and the one MtSystemCallManager set
 * up in the constructor.
 */
package com.meituan.android.privacy.proxy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.meituan.android.privacy.interfaces.MtTelecomManager;

import java.util.List;

public class MtTelecomManagerImpl implements MtTelecomManager {

    private String callerId;
    private TelecomManager telecomManager;
    private MtSystemCallManager systemCallManager;

    /**
     * Takes the service from the application context, and only callerId is kept from the
     * arguments, so the passed Context is not held. Any exception from getSystemService is
     * swallowed and leaves telecomManager null; every method then returns null or false, or does
     * nothing, without reaching executeSystemCall.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MtTelecomManagerImpl(@NonNull Context context, @NonNull final String callerId) {
        this.callerId = callerId;
        // Each wrapper gets its own MtSystemCallManager instance rather than a shared one.
        this.systemCallManager = new MtSystemCallManager();
        try {
            telecomManager = (TelecomManager) context.getApplicationContext().getSystemService(Context.TELECOM_SERVICE);
        } catch (Exception ignored) {
        }
    }

    @Override
    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.Q)
    @SuppressLint("MissingPermission")
    public PhoneAccountHandle getUserSelectedOutgoingPhoneAccount() {
        // Guards against a failed lookup in the constructor; the same check opens each method
        // below.
        if (telecomManager == null) {
            return null;
        }
        // The platform call runs inside the anonymous SystemCall and not here. Whether it runs is
        // left to executeSystemCall.
        return systemCallManager.executeSystemCall("telecom.gUSOPAccount", callerId, new String[]{"Phone.bans"}, new MtSystemCallManager.SystemCall<PhoneAccountHandle>() {
            @Override
            public PhoneAccountHandle call() {
                return telecomManager.getUserSelectedOutgoingPhoneAccount();
            }
        }, false);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    @SuppressLint("MissingPermission")
    public List<PhoneAccountHandle> getCallCapablePhoneAccounts() {
        if (telecomManager == null) {
            return null;
        }
        // The key differs per operation, here telecom.gCCPAccounts, while callerId, the String
        // array and the false flag are the same in every method of this class.
        return systemCallManager.executeSystemCall("telecom.gCCPAccounts", callerId, new String[]{"Phone.bans"}, new MtSystemCallManager.SystemCall<List<PhoneAccountHandle>>() {
            @Override
            public List<PhoneAccountHandle> call() {
                return telecomManager.getCallCapablePhoneAccounts();
            }
        }, false);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    @SuppressLint("MissingPermission")
    public String getLine1Number(final PhoneAccountHandle handle) {
        if (telecomManager == null) {
            return null;
        }
        // handle is final because the anonymous SystemCall captures it; it is forwarded to the
        // platform as given, with no null check here.
        return systemCallManager.executeSystemCall("telecom.gL1Number", callerId, new String[]{"Phone.bans"}, new MtSystemCallManager.SystemCall<String>() {
            @Override
            public String call() {
                return telecomManager.getLine1Number(handle);
            }
        }, false);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    @SuppressLint("MissingPermission")
    public PhoneAccountHandle getDefaultOutgoingPhoneAccount(final String uriScheme) {
        if (telecomManager == null) {
            return null;
        }
        return systemCallManager.executeSystemCall("telecom.gDOPAccount", callerId, new String[]{"Phone.bans"}, new MtSystemCallManager.SystemCall<PhoneAccountHandle>() {
            @Override
            public PhoneAccountHandle call() {
                return telecomManager.getDefaultOutgoingPhoneAccount(uriScheme);
            }
        }, false);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    @SuppressLint("MissingPermission")
    public boolean isInManagedCall() {
        // false is returned both when the service is missing and when executeSystemCall yields
        // null, so callers can't tell those cases apart from a real false.
        if (telecomManager == null) {
            return false;
        }
        Boolean result = systemCallManager.executeSystemCall("telecom.iIMCall", callerId, new String[]{"Phone.bans"}, new MtSystemCallManager.SystemCall<Boolean>() {
            @Override
            public Boolean call() {
                return telecomManager.isInManagedCall();
            }
        }, false);
        // executeSystemCall can return null, and unboxing a null Boolean would throw, so null maps
        // to false.
        return result != null ? result.booleanValue() : false;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.P)
    @SuppressLint("MissingPermission")
    public boolean isTtySupported() {
        if (telecomManager == null) {
            return false;
        }
        // Same missing-service guard and null-to-false mapping as isInManagedCall.
        Boolean result = systemCallManager.executeSystemCall("telecom.iTSupported", callerId, new String[]{"Phone.bans"}, new MtSystemCallManager.SystemCall<Boolean>() {
            @Override
            public Boolean call() {
                return telecomManager.isTtySupported();
            }
        }, false);
        return result != null ? result.booleanValue() : false;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    @SuppressLint("MissingPermission")
    public String getVoiceMailNumber(final PhoneAccountHandle handle) {
        if (telecomManager == null) {
            return null;
        }
        // handle and the returned String pass straight through; a null from executeSystemCall
        // comes back as null.
        return systemCallManager.executeSystemCall("telecom.gVMNumber", callerId, new String[]{"Phone.bans"}, new MtSystemCallManager.SystemCall<String>() {
            @Override
            public String call() {
                return telecomManager.getVoiceMailNumber(handle);
            }
        }, false);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @SuppressLint("MissingPermission")
    public void showInCallScreen(final boolean showDialpad) {
        if (telecomManager == null) {
            return;
        }
        // The platform method returns nothing, so call() returns null for the Void type and the
        // value from executeSystemCall is dropped.
        systemCallManager.executeSystemCall("telecom.sICScreen", callerId, new String[]{"Phone.bans"}, new MtSystemCallManager.SystemCall<Void>() {
            @Override
            public Void call() {
                telecomManager.showInCallScreen(showDialpad);
                return null;
            }
        }, false);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    @SuppressLint("MissingPermission")
    public boolean isVoiceMailNumber(final PhoneAccountHandle handle, final String number) {
        if (telecomManager == null) {
            return false;
        }
        Boolean result = systemCallManager.executeSystemCall("telecom.iVMNumber", callerId, new String[]{"Phone.bans"}, new MtSystemCallManager.SystemCall<Boolean>() {
            @Override
            public Boolean call() {
                return telecomManager.isVoiceMailNumber(handle, number);
            }
        }, false);
        // Unlike the other boolean methods this relies on auto-unboxing instead of booleanValue(),
        // with the same outcome because the null check comes first.
        return result != null ? result : false;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    @SuppressLint("MissingPermission")
    public List<PhoneAccountHandle> getSelfManagedPhoneAccounts() {
        if (telecomManager == null) {
            return null;
        }
        // May return null either from the missing-service guard or from executeSystemCall, so
        // callers must check before iterating.
        return systemCallManager.executeSystemCall("telecom.gSMPAccounts", callerId, new String[]{"Phone.bans"}, new MtSystemCallManager.SystemCall<List<PhoneAccountHandle>>() {
            @Override
            public List<PhoneAccountHandle> call() {
                return telecomManager.getSelfManagedPhoneAccounts();
            }
        }, false);
    }

    @Override
    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean isInCall() {
        if (telecomManager == null) {
            return false;
        }
        Boolean result = systemCallManager.executeSystemCall("telecom.iICall", callerId, new String[]{"Phone.bans"}, new MtSystemCallManager.SystemCall<Boolean>() {
            @Override
            public Boolean call() {
                return telecomManager.isInCall();
            }
        }, false);
        // Last of the boolean queries, with the same missing-service guard and null-to-false
        // mapping as isInManagedCall.
        return result != null ? result.booleanValue() : false;
    }

}
