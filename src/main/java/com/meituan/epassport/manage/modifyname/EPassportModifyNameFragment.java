/*
 * Screen for changing the stored contact name. It shows the name read from EPassportPersistUtil,
 * styles the form field, and ties the complete button's state to the edit text through
 * StateObservable. A click only checks that the field is not empty before the presenter sends the
 * new name, and the result comes back through onNameModified or showModifyError. As on the account
 * screen, the modify-name hook from EPassportManagerPlugins sees success and failure first and can
 * suppress the default toast and finish.
 */
package com.meituan.epassport.manage.modifyname;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.datastore.EPassportPersistUtil;
import com.meituan.epassport.base.error.EpassportException;
import com.meituan.epassport.base.error.PassportErrorHandler;
import com.meituan.epassport.base.staterx.StateObservable;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.ui.SimpleActionBar;
import com.meituan.epassport.base.utils.EpassportTextUtils;
import com.meituan.epassport.base.utils.LifecycleUtils;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.base.widgets.EPassportFormEditText;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.plugins.EPassportManagerPlugins;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class EPassportModifyNameFragment extends BaseFragment implements IEPassportModifyNameView {

    private EPassportModifyNamePresenter presenter;
    private EPassportFormEditText nameInput;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new EPassportModifyNamePresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_change_name, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SimpleActionBar simpleActionBar = view.findViewById(R.id.action_bar);
        simpleActionBar.setTitle(EpassportTextUtils.translate("ep_sdk_modify_merchant_name", StringUtils.getAppString(R.string.epassport_manager_modify_name)));
        simpleActionBar.setupBackNavigation();
        TextView originNameTv = (TextView) view.findViewById(R.id.origin_account_name);
        nameInput = (EPassportFormEditText) view.findViewById(R.id.ep_name_edit);
        // getDimension returns pixels, so the size is set with COMPLEX_UNIT_PX to avoid scaling
        // the sp value a second time.
        nameInput.getLabelTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_14));
        nameInput.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_14));
        nameInput.setContentViewHint(EpassportTextUtils.translate("ep_sdk_040_chinese_and_english_characters", "0-40位中文、英文字符"));
        // A blank view 30 pixels wide and 1 pixel high, added on the left, acts as a spacer before
        // the input; the sizes are raw pixels, not dp.
        View vMargin = new View(getContext());
        vMargin.setLayoutParams(new ViewGroup.LayoutParams(30, 1));
        nameInput.addLeftView(vMargin);

        // The original name comes from local storage rather than from a request; after a
        // successful change the presenter writes the new name there.
        String originName = EPassportPersistUtil.getName();
        Map<String, Object> param = new HashMap<>();
        param.put("name", EPassportPersistUtil.getName());
        // The name is passed as the "name" parameter for the translated text and is also
        // concatenated into the default text.
        originNameTv.setText(EpassportTextUtils.translateWithParams("ep_sdk_original_contact_person_name", param, "原联系人姓名：" + originName));
        Button completeButton = (Button) view.findViewById(R.id.new_name_complete_button);
        completeButton.setText(EpassportTextUtils.translate("ep_sdk_complete", StringUtils.getAppString(R.string.epassport_complete)));
        completeButton.setBackgroundResource(BizThemeManager.theme.getButtonBackground());

        completeButton.setOnClickListener(this::onCompleteClick);
        // Only the first click in each one-second window is passed on, so quick taps do not send
        // repeated requests.
        RxView.clicks(completeButton).throttleFirst(1, TimeUnit.SECONDS).subscribe(this::onThrottledClick);

        StateObservable.create()
                .addObservable(nameInput.getEditText())
                .bindView(completeButton);

    }

    private void onCompleteClick(View v) {
        submit();
    }

    private void onThrottledClick(Void aVoid) {
        submit();
    }

    /**
     * Only emptiness is checked before sending; any other rejection arrives through
     * showModifyError.
     */
    private void submit() {
        if (TextUtils.isEmpty(nameInput.getText())) {
            showToastMessage(EpassportTextUtils.translate("ep_sdk_new_contact_name_cannot_be_empty", "新联系人姓名不可为空"));
        } else {
            presenter.modifyName(nameInput.getText());
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        presenter.showLoading(hidden);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }


    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    @Override
    public void onNameModified() {
        // Skipped when the activity is already invalid, so a late response neither toasts nor
        // finishes it.
        if (LifecycleUtils.isActivityInvalid(getActivity())) {
            return;
        }
        // A true return means the hook has taken over, and the default toast and finish are
        // skipped.
        if (EPassportManagerPlugins.getModifyNameHook().onModifySuccess(getActivity())) {
            return;
        }
        showToastMessage(EpassportTextUtils.translate("ep_sdk_modify_username_successfully", StringUtils.getAppString(R.string.epassport_name_changed)));
        getActivity().finish();
    }

    @Override
    public void showModifyError(Throwable throwable) {
        if (LifecycleUtils.isActivityInvalid(getActivity())) {
            return;
        }
        EpassportException e = PassportErrorHandler.getInstance().toEpassportException(throwable);
        // The hook gets the converted exception first; the default toast appears only when the
        // hook declines and the exception has a detail.
        if (EPassportManagerPlugins.getModifyNameHook().onModifyFailure(getActivity(), e)) {
            return;
        }
        if (e != null && e.hasDetail()) {
            showToastMessage(e.getDetail());
        }
    }


    public static EPassportModifyNameFragment newInstance() {
        return new EPassportModifyNameFragment();
    }

    /**
     * Passes true to showProgress; the presenter calls this right before the request.
     */
    @Override
    public void hideLoading() {
        showProgress(true);
    }

    /**
     * Passes false to showProgress; the presenter calls this first in both result callbacks.
     */
    @Override
    public void showLoading() {
        showProgress(false);
    }
}
