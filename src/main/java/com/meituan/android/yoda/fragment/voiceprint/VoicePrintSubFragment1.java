/*
 * Shows the first voiceprint step, a tips text and a start button, inside a fragment that must be
 * a child of VoicePrintVerifyFragment. newInstance packs the tips and an extra string into
 * arguments, onCreate reads them back, onAttach grabs the parent, and onViewCreated fills the
 * views and wires the clicks. Tapping start checks the RECORD_AUDIO permission. When it is
 * granted, either already or after the request with code 100, the parent's fragmentSwitcher
 * replaces this step with VoicePrintSubFragment2 under the tag voice_fragment2. A denied request
 * shows a permission dialog instead, with a toast as fallback if that throws.
 */
package com.meituan.android.yoda.fragment.voiceprint;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.fragment.VoicePrintVerifyFragment;
import com.meituan.android.yoda.interfaces.IEventCallback;
import com.meituan.android.yoda.util.OpenDetailPageUtil;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.BaseTextView;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link VoicePrintSubFragment1#newInstance} factory method to
 * create an instance of this fragment.
 */
@SuppressLint("NewApi")
public class VoicePrintSubFragment1 extends Fragment implements View.OnClickListener {
    /**
     * Argument keys: ARG_PARAM1 carries the tips text and ARG_PARAM2 the extra string, so
     * newInstance and onCreate must use the same keys.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "VoicePrintSubFragment1";
    private BaseTextView tipsView;
    private BaseButton startVerifyButton;
    private String tips;
    private String extra;
    /**
     * The parent fragment, set in onAttach. onViewCreated, onClick and the granted branch of
     * onRequestPermissionsResult all use it without a null check.
     */
    private VoicePrintVerifyFragment verifyFragment;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment VoicePrintSubFragment1.
     */
    public static VoicePrintSubFragment1 newInstance(String param1, String param2) {
        // Values go through the arguments bundle rather than fields, so the framework can hand
        // them back when it re-creates the fragment.
        VoicePrintSubFragment1 fragment = new VoicePrintSubFragment1();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_PARAM1, param1);
        bundle.putString(ARG_PARAM2, param2);
        fragment.setArguments(bundle);
        return fragment;
    }

    public VoicePrintSubFragment1() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, as when the fragment is built by the bare constructor, tips and extra
        // stay null and onViewCreated falls back to the default tip.
        if (getArguments() != null) {
            tips = getArguments().getString(ARG_PARAM1);
            extra = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_voice_print_sub_fragment1,container,false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        startVerifyButton = (BaseButton) view.findViewById(R.id.btn_start_verify);
        tipsView = (BaseTextView) view.findViewById(R.id.tips);
        // TextUtils.isEmpty treats both null and "" as missing, so an empty tips argument also
        // gets the default text. The default is set only while a context is present.
        if(!TextUtils.isEmpty(tips)){
            tipsView.setText(tips);
        }else {
            if(getContext()!=null) {
                String tipText = Utils.getString(R.string.yoda_voice_verify_tips1);
                tipsView.setText(tipText);
            }
        }
        startVerifyButton.setOnClickListener(this);

        // The parent's bindClickEvent receives this view and the choose-other-type id. The
        // callback given here does nothing beyond a debug log.
        verifyFragment.bindClickEvent(view, R.id.yoda_voiceprint_choose_other_type, null, new IEventCallback() {
            @Override
            public void onEvent() {
                Log.d(TAG, "onEvent: ");
            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView and onViewCreated, so the parent is known by the time
        // the views are wired. The cast requires this fragment to be hosted as a child of a
        // VoicePrintVerifyFragment.
        verifyFragment = (VoicePrintVerifyFragment) getParentFragment();
    }

    @Override
    public void onClick(View v) {
        // test permission
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            // The permission is already held, so the code moves straight to VoicePrintSubFragment2
            // without asking.
            verifyFragment.fragmentSwitcher.replaceFragment(new VoicePrintSubFragment2(), "voice_fragment2");
        } else {
            // Asked through the fragment, not its activity, so the answer comes to this fragment's onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only answers to request code 100 from onClick are handled. An empty grantResults array,
        // which Android delivers when the request is cancelled, is ignored and leaves the user on
        // this step.
        if(requestCode==100 && grantResults.length > 0){
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // Both outcomes of the rationale check show the same dialog with the voice
                // permission message. If fetching the strings or showing the dialog throws, a
                // toast with that message is shown instead.
                if(ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO)){
                    // 展示对话框

                    try {
                        String title = Utils.getString(R.string.yoda_face_verify_permission_request_title);
                        String message = Utils.getString(R.string.yoda_voice_verify_permission_request_message);
                        String positive =  Utils.getString(R.string.yoda_face_verify_permission_request_positive_text);
                        String negative = Utils.getString(R.string.yoda_face_verify_permission_request_negative_text);
                        OpenDetailPageUtil.showDialog(getActivity(),title,message,positive,negative);
                    }catch (Exception e){
                        Utils.showToastMessage(getActivity(),getActivity().getString(R.string.yoda_voice_verify_permission_request_message));
                    }

                }else {
                    try {
                        String title =Utils.getString(R.string.yoda_face_verify_permission_request_title);
                        String message = Utils.getString(R.string.yoda_voice_verify_permission_request_message);
                        String positive =  Utils.getString(R.string.yoda_face_verify_permission_request_positive_text);
                        String negative = Utils.getString(R.string.yoda_face_verify_permission_request_negative_text);
                        OpenDetailPageUtil.showDialog(getActivity(),title,message,positive,negative);
                    }catch (Exception e){
                        Utils.showToastMessage(getActivity(),getActivity().getString(R.string.yoda_voice_verify_permission_request_message));
                    }

                }
            }else {
                // The permission was granted after asking, so this makes the same move to
                // VoicePrintSubFragment2 as onClick does.
                verifyFragment.fragmentSwitcher.replaceFragment(new VoicePrintSubFragment2(), "voice_fragment2");
            }
        }
    }
}
