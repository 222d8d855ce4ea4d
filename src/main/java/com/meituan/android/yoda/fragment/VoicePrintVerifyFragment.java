package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.fragment.voiceprint.VoicePrintSubFragment1;
import com.meituan.android.yoda.interfaces.IEventCallback;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.ChildFragmentManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The voiceprint page: its steps (the tips with the start button, then the recording) show in the
 * page's frame; the recording is sent for the check. A failed check shows the server's message and
 * goes back to the tips.
 */
public class VoicePrintVerifyFragment extends GroupVerifyFragment {
    public ChildFragmentManager fragmentSwitcher;
    /** The text the user reads out: the prompt's "message". */
    String tips;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_voiceprint, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fragmentSwitcher = new ChildFragmentManager(getChildFragmentManager(), R.id.yoda_voiceprint_container);
        showProgress();
        requestInfo(null, new IRequestListener<YodaResult>() {
            @Override
            public void onSuccess(String code, @NonNull YodaResult result) {
                hideProgress();
                Object prompt = result.data == null ? null : result.data.get("prompt");
                Object message = prompt instanceof Map ? ((Map) prompt).get("message") : null;
                tips = message == null ? null : message.toString();
                showTips();
            }

            @Override
            public void onError(String code, @NonNull Error error) {
                hideProgress();
                handleError(code, error, true);
            }
        });
    }

    private void showTips() {
        fragmentSwitcher.replaceFragmentWithoutAnimation(VoicePrintSubFragment1.newInstance(tips, null), "voice_fragment1");
    }

    public String getTips() {
        return tips;
    }

    /** A step's entry to the verification's other verify groups. */
    public void bindClickEvent(View root, int viewId, String bid, @Nullable IEventCallback beforeSwitch) {
        initOtherTypeEntry(root, viewId, bid, beforeSwitch);
    }

    /** The recording (16-bit PCM) goes to the server, in Base64 under "voice". */
    public void verifyVoice(byte[] voice) {
        showProgress();
        HashMap<String, String> params = new HashMap<>();
        params.put("voice", Base64.encodeToString(voice, Base64.NO_WRAP));
        requestVerify(params, verifyListener);
    }

    @Override
    public boolean onBackPressed() {
        return fragmentSwitcher != null && fragmentSwitcher.popBackStack();
    }

    @Override
    protected void onVerifyError(String requestCode, Error e) {
        hideProgress();
        if (!handleError(requestCode, e, true)) {
            showTips();
        }
    }
}
