/*
 * Shows an error page with a message and a button that moves the user to another verification
 * type. The message and the target type are static, so they are shared by every instance and
 * should be set through setErrorMessage and setErrorType before the view is created. onCreateView
 * inflates the layout, onViewCreated fills the text and wires the button, and onReset re-reads the
 * message. The base-class verification callbacks are left empty here.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.interfaces.IEventCallback;
import com.meituan.android.yoda.widget.view.BaseButton;

/**
 * 信息错误页面
 */
public final class InfoErrorFragment extends BaseFragment {

    /**
     * Starts at -1 and keeps the last value set, for all instances.
     */
    static int errorType = -1;
    /**
     * Read when the view is set up and again on each reset.
     */
    private static String errorMessage;
    private TextView errorTextView;


    private void setupViews(View view) {
        errorTextView = (TextView) view.findViewById(R.id.yoda_error_textView1);
        errorTextView.setText(errorMessage);
        // Passes no callback, so a click only switches the verification type.
        initButton(view, R.id.yoda_error_choose_other_type, "b_eidl1in8", null);
    }

    protected View initButton(@NonNull View view, @IdRes int id, final String bid, final IEventCallback callback) {
        // Without a navigator the button gets no listener or style, and null is returned.
        if (verifyNavigator != null) {
            BaseButton button = (BaseButton) view.findViewById(id);
            // Copies the page action, page cid, requestCode and bid into the button before it is
            // bound and styled.
            button.setAction(getAction()).setPageCid(getPageCid()).setRequestCode(requestCode).setBid(bid);
            bindBid(button, bid);
            button.initStyle();
            // The configured text color replaces the default only when the config turns the
            // default off.
            if (!UIConfigEntrance.getInstance().useDefaultTextColor()) {
                button.setTextColor(UIConfigEntrance.getInstance().getButtonTextColor());
            }
            // 点击时先通知回调，再切换到指定的验证类型
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onEvent();
                    }
                    if (verifyNavigator != null) {
                        // errorType is read when the click happens, so a setErrorType call made
                        // after the view exists still takes effect.
                        verifyNavigator.switchType(requestCode, errorType, null);
                    }
                }
            });
            return button;
        }
        return null;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //只在根Fragment上保留setRetainInstance(true)
        if (getParentFragment() == null) {
            setRetainInstance(true);
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //init view
        setupViews(view);
    }

    public static void setErrorMessage(String errorMessage) {
        InfoErrorFragment.errorMessage = errorMessage;
    }

    public static void setErrorType(int errorType) {
        InfoErrorFragment.errorType = errorType;
    }


    /**
     * The tag is the class name, so every instance of this page shares one tag.
     */
    String getFragmentTag() {
        return InfoErrorFragment.class.getName();
    }

    @Override
    protected void onVerifyNext(String currentTag, int nextType, @Nullable Bundle bundle) {

    }

    @Override
    protected void onPathLoaded(String tag) {

    }

    @Override
    protected void onVerifyCancel(String tag) {

    }

    @Override
    protected void onVerifyError(String tag, com.meituan.android.yoda.retrofit.Error error) {

    }

    @Override
    protected void onVerifyRedirect(String tag, int position, @Nullable Bundle bundle) {

    }

    @Override
    protected void onVerifySuccess(String tag, String code) {

    }

    @Override
    protected int getVerifyType() {
        return 0;
    }

    @Override
    String getPageCid() {
        return "";
    }

    @Override
    protected int getStyleType() {
        return 0;
    }

    @Override
    protected void onReset(boolean isEnable) {
        // Needs setupViews to have run first; before onViewCreated, errorTextView is still null.
        errorTextView.setText(errorMessage);
    }

    @Override
    void clearResources() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Passes false so the view is not attached to the container here; the fragment manager
        // attaches it.
        return inflater.inflate(R.layout.yoda_fragment_infoerror, container, false);
    }
}
