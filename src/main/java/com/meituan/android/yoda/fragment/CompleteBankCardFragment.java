/*
 * Shows the stored bank card details (holder name, bank name, icon and grouped card number) and a
 * six-cell numeric input for completing the card number. onViewCreated calls initViews, which
 * configures the input and immediately calls requestBankInfo. That request fills the views from
 * the response's "prompt" map and then reveals the block layout. When the input reports
 * completion, onEventParam sends the entered digits under "bankCardNumber" through requestVerify
 * with the inherited verifyListener. Every request shows the progress indicator, and each result
 * callback here hides it, so progress never outlives a request.
 */
package com.meituan.android.yoda.fragment;

import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.yoda.R;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IEventParamCallback;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.model.behavior.Recorder;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.widget.view.BaseImageView;
import com.meituan.android.yoda.widget.view.BaseTextView;
import com.meituan.android.yoda.widget.view.TextInputView;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements IEventParamCallback<Boolean> so the fragment itself can be passed to the input view
 * as its completion callback.
 */
public class CompleteBankCardFragment extends BaseFragment implements IEventParamCallback<Boolean> {

    /**
     * Stays hidden until the bank info request succeeds without an exception.
     */
    RelativeLayout blockLayout;
    TextInputView inputView;
    BaseTextView bankNameView;
    BaseTextView userNameView;
    BaseTextView bankNumberView;
    BaseImageView bankIconView;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_complete_bank_card_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);

    }

    private void initViews(View view) {
        blockLayout = view.findViewById(R.id.yoda_complete_bank_block_view);
        bankNameView = view.findViewById(R.id.yoda_bank_card_name);
        // The three labels are cleared so that only server data is ever shown in them.
        bankNameView.setText("");
        userNameView = view.findViewById(R.id.yoda_bank_card_user_name);
        userNameView.setText("");
        bankNumberView = view.findViewById(R.id.yoda_bank_card_number);
        bankNumberView.setText("");
        inputView = view.findViewById(R.id.yoda_bank_card_input_text_view);
        bankIconView = view.findViewById(R.id.yoda_bank_icon);
        // The icon starts hidden; Picasso later loads the image into this same view.
        bankIconView.setVisibility(View.GONE);
        // Gray frame, black filled cells and dp sizes converted to pixels; numeric keyboard; every
        // input change is passed to Recorder, and completion is reported to onEventParam.
        inputView.setFrameColor(Color.parseColor("#999999"))
                .setFilledColor(Color.parseColor("#000000"))
                .setStrokeWidth(Utils.dp2px(0.5f))
                .setGroupSpacing(Utils.dp2px(11.0f))
                .setCellWidth(Utils.dp2px(37.0f))
                .setTextSize(Utils.dp2px(27.0f))
                .setStyle(1)
                .setInputType(InputType.TYPE_CLASS_NUMBER)
                .setInputCallback(input -> Recorder.recordInput(inputView, input))
                .setAutoHide(true)
                .setCompleteCallback(CompleteBankCardFragment.this)
                .setFinishCallback(() -> {
                    Log.d(TAG, "keyEnter: ");
                });

        // Six cells, so completion is reached after six characters are entered.
        inputView.setInputLength(6);

        requestBankInfo();
    }

    private void requestBankInfo() {
        showProgress();
        // No extra parameters are sent with the info request.
        requestInfo(null, new IRequestListener<YodaResult>() {
            @Override
            public void onSuccess(String requestCode, @NonNull YodaResult response) {
                hideProgress();
                try {
                    // Unchecked cast: a non-map "prompt" throws ClassCastException, which the
                    // outer catch swallows, and blockLayout then stays hidden.
                    Map<String, String> prompt = (Map<String, String>) response.data.get("prompt");
                    if (prompt != null) {

                        String userName = prompt.get("name");
                        // The holder name is set only when non-empty; otherwise the cleared text
                        // stays.
                        if (!TextUtils.isEmpty(userName) && userNameView != null) {
                            userNameView.setText(userName);

                        }

                        String bankName = prompt.containsKey("bankName") ? prompt.get("bankName") : null;
                        String bankIconName = prompt.containsKey("bankNameShorthand") ? prompt.get("bankNameShorthand") : null;

                        if (!TextUtils.isEmpty(bankName)) {
                            // With a bank name, the holder name is indented 25dp so it sits after
                            // the bank name; the margin is only set when it is still zero. Without
                            // a bank name it is reset to 0. userNameView is not null-checked on
                            // either branch.
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) userNameView.getLayoutParams();
                            if (params.leftMargin == 0) {
                                params.leftMargin = (int) Utils.dp2px(25.0f);
                                userNameView.setLayoutParams(params);
                            }

                            if (bankNameView != null)
                                bankNameView.setText(bankName);

                        } else {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) userNameView.getLayoutParams();
                            params.leftMargin = 0;
                            userNameView.setLayoutParams(params);
                        }

                        if (!TextUtils.isEmpty(bankIconName)) {
                            // The icon URL is built from the bank shorthand; Picasso loads it
                            // asynchronously into bankIconView.
                            String icon = "http://cdn.example/v1/mss_placeholder/yoda-resources/" + bankIconName + ".png";
                            if (bankIconView != null) {
                                try {
                                    Picasso.with(getContext());
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }

                                try {
                                    Picasso.with(getContext()).load(icon).into(bankIconView);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        String cardNumber = prompt.get("bankCard");
                        if (!TextUtils.isEmpty(cardNumber)) {
                            // The card number is shown in groups of four, e.g. "123456" becomes
                            // "1234 56".
                            String formatStr = formatCardNumber(cardNumber);
                            if (bankNumberView != null) {
                                bankNumberView.setText(formatStr);
                            }
                        }
                    }

                    // Reached even when "prompt" is null, so the block is shown with empty labels.
                    if (blockLayout != null) {
                        blockLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onError(String requestCode, @NonNull Error error) {
                hideProgress();
                // Fetch errors go to handleError with false, whereas verification errors in
                // onVerifyError pass true.
                handleError(requestCode, error, false);
            }
        });
    }

    /**
     * Appends a space after every fourth character (index % 4 == 3). "12345678" becomes "1234 5678
     * ", with a space also after the last full group. An empty string gives "".
     */
    private String formatCardNumber(String cardNumber) {
        StringBuilder builder = new StringBuilder();
        char[] chars = cardNumber.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            builder.append(chars[i]);
            if (i % 4 == 3) {
                builder.append(" ");
            }
        }

        return builder.toString();
    }

    @Override
    void clearResources() {

    }

    @Override
    protected int getStyleType() {
        return 0;
    }

    @Override
    protected void onVerifyRedirect(String requestCode, int errorCode, @Nullable Bundle data) {
        // Hides the progress shown in onEventParam before the verify request.
        hideProgress();
    }

    @Override
    protected void onVerifyNext(String requestCode, int errorCode, @Nullable Bundle data) {
        hideProgress();
    }

    @Override
    protected void onReset(boolean isLoading) {

    }

    @Override
    protected void onVerifySuccess(String requestCode, String yodaResponse) {
        hideProgress();
    }

    @Override
    protected void onVerifyCancel(String requestCode) {
        hideProgress();
    }

    @Override
    protected void onVerifyError(String requestCode, Error error) {
        hideProgress();
        // When the error carries a message, it is toasted. Every path through this method ends
        // with the input cleared, so the user re-enters all six digits.
        if (isErrorWithMessage(requestCode, error)) {
            Utils.showToastMessage(getActivity(), error.message);
            inputView.clear();
        }
        if (!handleError(requestCode, error, true)) {
            inputView.clear();
        }
        inputView.clear();
    }

    @Override
    protected void onPathLoaded(String requestCode) {

    }

    @Override
    int getVerifyType() {
        return 111;
    }

    @Override
    String getPageCid() {
        return "c_techportal_739etd3c";
    }

    @Override
    public void onEventParam(Boolean completed) {
        // completed is auto-unboxed, so a null value would throw; false does nothing.
        if (completed) {
            // The click is reported before the verify request is sent.
            Statistics.getChannel("techportal").writeModelClick(AppUtil.generatePageInfoKey(this), "b_techportal_0jjqthz3_mc", null, "c_techportal_739etd3c");
            Log.d(TAG, "inputComplete: ");
            inputView.clearFocus();
            HashMap<String, String> params = new HashMap<>();
            // getFullStr supplies the whole entered digit string as the parameter value.
            params.put("bankCardNumber", inputView.getFullStr());
            showProgress();
            // Progress is shown before sending; the result is handled by verifyListener, inherited
            // from the base class.
            requestVerify(params, verifyListener);
        }

    }

}
