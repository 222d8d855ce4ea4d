/*
 * Declares TelecomManager's phone-account, number and call-state queries, each marked with the
 * lowest API level it needs.
 */
package com.meituan.android.privacy.interfaces;

import android.os.Build;
import android.telecom.PhoneAccountHandle;
import androidx.annotation.RequiresApi;
import java.util.List;

/**
 * The telecom manager's phone-account and call queries, as the privacy SDK hands them out.
 */
public interface MtTelecomManager {
    /**
     * Levels run from LOLLIPOP (21) for showInCallScreen and isInCall, through M (23) for the
     * account and number queries, O (26) and P (28), up to Q (29) here; callers must compare
     * Build.VERSION.SDK_INT before calling.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    PhoneAccountHandle getUserSelectedOutgoingPhoneAccount();

    @RequiresApi(api = Build.VERSION_CODES.M)
    List<PhoneAccountHandle> getCallCapablePhoneAccounts();

    /**
     * Both number queries take a PhoneAccountHandle, which the account queries in this interface
     * return.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    String getLine1Number(PhoneAccountHandle handle);

    @RequiresApi(api = Build.VERSION_CODES.M)
    PhoneAccountHandle getDefaultOutgoingPhoneAccount(String uriScheme);

    @RequiresApi(api = Build.VERSION_CODES.O)
    boolean isInManagedCall();

    @RequiresApi(api = Build.VERSION_CODES.P)
    boolean isTtySupported();

    @RequiresApi(api = Build.VERSION_CODES.M)
    String getVoiceMailNumber(PhoneAccountHandle handle);

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    void showInCallScreen(boolean showDialpad);

    @RequiresApi(api = Build.VERSION_CODES.M)
    boolean isVoiceMailNumber(PhoneAccountHandle handle, String number);

    @RequiresApi(api = Build.VERSION_CODES.O)
    List<PhoneAccountHandle> getSelfManagedPhoneAccounts();

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    boolean isInCall();
}
