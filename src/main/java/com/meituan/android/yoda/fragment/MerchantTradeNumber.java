/*
 * Drives a verification step in which the user types a 4-cell code tied to a shown merchant order:
 * requestPrompt fetches the pay type, pay date, order number and remaining refresh count, then
 * fills the title, help link, date and number lines and the refresh control. When all cells are
 * filled, the completion callback defers submitPayOrderId, which sends the typed string as
 * "payOrderId" through requestVerify. A verify error with code 121072 fetches a new prompt, and
 * any other error that handleError does not take clears the input. Every verify outcome hides the
 * progress indicator that showProgress raised.
 */
package com.meituan.android.yoda.fragment;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.bean.Prompt;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.interfaces.IEventCallback;
import com.meituan.android.yoda.interfaces.IEventParamCallback;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.model.behavior.Recorder;
import com.meituan.android.yoda.plugins.YodaPlugins;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.util.ViewUtil;
import com.meituan.android.yoda.widget.drawable.HalfCircleDrawable;
import com.meituan.android.yoda.widget.view.BaseTextView;
import com.meituan.android.yoda.widget.view.ImageTextView;
import com.meituan.android.yoda.widget.view.TextInputView;

import java.util.HashMap;
import java.util.Map;

/**
 * 商户订单号以及订单时间
 */
public class MerchantTradeNumber extends BaseFragment {
    /**
     * UI
     */
    private ImageTextView titleView;
    /**
     * View references bound once in bindViews; requestPrompt and the helpers below assume
     * bindViews has already run.
     */
    private View refreshGroup;
    private TextView refreshText;
    private View contentGroup;
    private TextView dateText;
    private TextView numberText;
    private BaseTextView findHowButton;
    /**
     * Not private, unlike the other views, so code elsewhere in this package can reach the input.
     */
    TextInputView inputView;
    private TextView findHowTipText;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_merchanttradenumber, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);

        // The prompt is requested only after bindViews, because its callbacks write into the bound
        // views.
        requestPrompt();
        // The callback given here hides the keyboard for inputView when the other-type entry fires
        // its event.
        initOtherTypeEntry(view, R.id.yoda_merchantTradeNumber_choose_other_type, "", new IEventCallback() {
            @Override
            public void onEvent() {
                ViewUtil.hideKeyboard(inputView);
            }
        });
    }

    private void bindViews(View view) {
        titleView = (ImageTextView) view.findViewById(R.id.yoda_merchantTradeNumber_title);

        refreshGroup = view.findViewById(R.id.yoda_merchantTradeNumber_refresh_viewGroup);
        // Tapping the refresh group fetches a fresh order and time; updateRemainCount enables or
        // disables it from the server's count.
        refreshGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPrompt();
            }
        });
        refreshText = (TextView) view.findViewById(R.id.yoda_merchantTradeNumber_refresh_textView);
        refreshText.setPadding(10, 10, 10, 10);
        refreshText.setTextSize(12);

        // The tip color replaces the layout's color only outside the default style, while
        // findHowButton below always gets it.
        if (!UIConfigEntrance.getInstance().isDefaultStyle()) {
            refreshText.setTextColor(UIConfigEntrance.getInstance().getTipTextColor());
        }


        ((ImageView) view.findViewById(R.id.yoda_merchantTradeNumber_refresh_img))
                .setBackground(new HalfCircleDrawable().setColor(UIConfigEntrance.getInstance().getPrimaryColor()));

        contentGroup = view.findViewById(R.id.yoda_merchantTradeNumber_content_viewGroup);
        dateText = (TextView) view.findViewById(R.id.yoda_merchantTradeNumber_date);
        numberText = (TextView) view.findViewById(R.id.yoda_merchantTradeNumber_number);
        findHowButton = (BaseTextView) view.findViewById(R.id.yoda_merchantTradeNumber_findHow);
        bindBid(findHowButton, "b_x17z9t6v");
        findHowButton.setTextColor(UIConfigEntrance.getInstance().getTipTextColor());

        inputView = (TextInputView) view.findViewById(R.id.yoda_merchantTradeNumber_textInputView);
        // Configures the input cells through chained setters; setInputLength(4) makes the
        // completion callback fire once four cells are filled.
        inputView.setCellHeight(Utils.dp2px(45.0f))
                .setCellWidth(Utils.dp2px(38.0f))
                .setStrokeWidth(Utils.dp2px(0.5f))
                .setCornerRadius(Utils.dp2px(1.0f))
                .setFrameColor(Color.parseColor("#DCDCDC"))
                .setCellBackgroundColor(Color.WHITE)
                .setTextSize(Utils.sp2px(25.0f))
                .setGroupSpacing(Utils.dp2px(15.0f))
                .setInputType(2)
                .setAutoHide(true)
                .setInputLength(4)
                .setCompleteCallback(new IEventParamCallback() {
                    @Override
                    public void onEventParam(Object obj) {
                        // The callback's object is a boolean; only true leads to a submit,
                        // deferred through runDelayed with 66L instead of running inside the
                        // callback.
                        if ((boolean) obj) {
                            runDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    submitPayOrderId();
                                }
                            }, 66L);
                        }
                    }
                })
                .setInputCallback(new IEventParamCallback() {
                    @Override
                    public void onEventParam(Object obj) {
                        // Each input change is passed to Recorder together with the input view.
                        Recorder.recordInput(inputView, (String) obj);
                    }
                });
        findHowTipText = (TextView) view.findViewById(R.id.yoda_merchantTradeNumber_findHow_tip);
    }

    /**
     * 请求订单号和时间
     */
    final void requestPrompt() {
        // The progress shown here is hidden first in both onSuccess and onError.
        showProgress();

        requestInfo(null, new IRequestListener<YodaResult>() {
            @Override
            public void onSuccess(String responseType, @NonNull YodaResult response) {
                hideProgress();
                // A null prompt takes the error branch below instead of filling the content.
                Prompt prompt = parsePrompt(response, Map.class);
                if (prompt != null) {
                    contentGroup.setVisibility(View.VISIBLE);
                    // Any exception from updatePayType is swallowed, so the date, number and
                    // refresh count are still filled.
                    try {
                        updatePayType(prompt.paytype);
                    } catch (Exception e) {
                    }
                    setPayDate(prompt.paydate);
                    setPayNo(prompt.payno);
                    updateRemainCount(prompt.remaincount);
                    inputView.requestFocusOnShow();
                } else {
                    // A status of 0 with an error attached hides the content and keyboard before
                    // handleError; any other failure only shows a network toast, and only while
                    // the activity is not finishing.
                    if (response.status == 0 && response.error != null) {
                        resetInput();

                        handleError(responseType, response.error, false);
                    } else {
                        if (!isActivityFinishing()) {
                            Utils.showToast(getActivity(), R.string.yoda_error_net);
                        }
                    }
                }
            }

            @Override
            public void onError(String responseType, @NonNull com.meituan.android.yoda.retrofit.Error error) {
                hideProgress();
                resetInput();
                // resetInput has just set the group to GONE; this overrides it to INVISIBLE, so on
                // a request error the group keeps its space in the layout.
                contentGroup.setVisibility(View.INVISIBLE);

                handleError(responseType, error, false);
            }
        });
    }

    /**
     * 提交交易订单号
     */
    final void submitPayOrderId() {
        showProgress();

        HashMap<String, String> params = new HashMap<>();
        // Sends whatever getFullStr returns; submission starts from the completion callback once
        // the four cells are filled.
        params.put("payOrderId", inputView.getFullStr());
        requestVerify(params, verifyListener);
    }

    @Override
    int getVerifyType() {
        return 97;
    }

    @Override
    protected int getStyleType() {
        return 0;
    }

    @Override
    protected void onReset(boolean quit) {
    }

    @Override
    String getPageCid() {
        return "c_ju1938mx";
    }

    @Override
    protected void onVerifyError(String responseType, com.meituan.android.yoda.retrofit.Error error) {
        hideProgress();
        // this error code asks for a new order number and time
        if (error != null && error.code == 121072) {
            requestPrompt();
            return;
        }
        // true is passed as the third argument here, unlike the prompt path; the input is cleared
        // only when handleError returns false.
        if (!handleError(responseType, error, true)) {
            inputView.clear();
        }
    }

    @Override
    protected void onPathLoaded(String responseType) {
    }

    @Override
    protected void onVerifySuccess(String responseType, String response) {
        // Success, cancel, next and redirect all just hide the progress raised by
        // submitPayOrderId.
        hideProgress();
    }

    @Override
    protected void onVerifyCancel(String responseType) {
        hideProgress();
    }

    @Override
    protected void onVerifyNext(String responseType, int otherHashCode, @Nullable final Bundle data) {
        hideProgress();
    }

    @Override
    protected void onVerifyRedirect(String responseType, int otherHashCode, @Nullable final Bundle data) {
        hideProgress();
    }

    @Override
    void clearResources() {
        // do nothing
    }

    private void resetInput() {
        // GONE removes the content group from the layout and the keyboard is hidden, so no stale
        // order is shown beside an error.
        contentGroup.setVisibility(View.GONE);
        ViewUtil.hideKeyboard(inputView);
    }

    private void updatePayType(String paytype) {
        // paytype is compared, ignoring case, with a string resource; any other value, null
        // included, takes the WeChat branch, since equalsIgnoreCase(null) returns false.
        if (Utils.getString(R.string.yoda_complete_merchant_trade_number_use_zhifubao).equalsIgnoreCase(paytype)) {
            titleView.setTextWithIcon(Utils.getString(R.string.yoda_complete_merchant_trade_number_via_order_info),
                    BitmapFactory.decodeResource(getResources(), R.drawable.yoda_icon_alipay), 3, 5);
            findHowTipText.setText(String.format(Utils.getString(R.string.yoda_complete_merchant_trade_number_tips1)));
            findHowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a verifyNavigator, a click on the help button does nothing.
                    if (verifyNavigator != null) {
                        Bundle bundle = new Bundle();
                        // The two branches differ only in title text, icon, tip text and the
                        // payordertype value in this help URL.
                        bundle.putString("wenview_url",
                                YodaPlugins.getInstance().getBaseUrl() + "v2/app/orderIdExa?requestCode=j32f-42&payordertype=alipay&appType=4");
                        verifyNavigator.openPage(MerchantTradeNumber.this.requestCode, 2147483644, bundle);
                    }
                }
            });
        } else {
            titleView.setTextWithIcon(Utils.getString(R.string.yoda_complete_merchant_trade_number_use_wechat),
                    BitmapFactory.decodeResource(getResources(), R.drawable.yoda_icon_wechat), 3, 5);
            findHowTipText.setText(Utils.getString(R.string.yoda_complete_merchant_trade_number_tips2));
            findHowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // As in the branch above, a missing verifyNavigator makes the help button do
                    // nothing.
                    if (verifyNavigator != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("wenview_url",
                                YodaPlugins.getInstance().getBaseUrl() + "v2/app/orderIdExa?requestCode=j32f-42&payordertype=wechat&appType=4");
                        verifyNavigator.openPage(MerchantTradeNumber.this.requestCode, 2147483644, bundle);
                    }
                }
            });
        }
    }

    private void setPayDate(String date) {
        String modifyDate = Utils.getString(R.string.yoda_complete_merchant_trade_number_pay_time);
        // A null date is formatted as an empty string rather than the text "null".
        dateText.setText(String.format(modifyDate, date == null ? "" : date));
    }

    private void setPayNo(String payno) {
        String modifyNo = Utils.getString(R.string.yoda_complete_merchant_trade_number_merchant_number);
        numberText.setText(String.format(modifyNo, payno == null ? "" : payno));
        // An exception while fitting the text, for example when getActivity returns null on a
        // detached fragment, is printed and ignored, leaving the number at its current size.
        try {
            adjustNumberTextSize();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void adjustNumberTextSize() {
        WindowManager wm = getActivity().getWindowManager();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displaymetrics);

        // Available width is the screen width minus a 34-unit margin scaled by Utils.scalePixels;
        // for example 1080 pixels minus a scaled 102 leaves 978.
        float maxZoomSpace = displaymetrics.widthPixels - Utils.scalePixels(34.0f);

        // Shrinks the paint's text size by 1 pixel per pass until the measured number fits; a
        // 1000-pixel line against 978 keeps shrinking until it measures at most 978.
        while (numberText.getPaint().measureText(numberText.getText().toString()) > maxZoomSpace) {
            numberText.getPaint().setTextSize(numberText.getPaint().getTextSize() - 1);
        }
        // The date line takes the same size, so both lines match even though only the number was
        // measured.
        dateText.getPaint().setTextSize(numberText.getPaint().getTextSize());
    }

    private void updateRemainCount(int count) {
        // A count of 3 or more shows the generic "another group" text; for example 5 and 3 both
        // show it with the control enabled.
        if (count >= 3) {
            refreshText.setText(Utils.getString(R.string.yoda_complete_merchant_trade_number_another_group));
            refreshGroup.setVisibility(View.VISIBLE);
            refreshGroup.setEnabled(true);
        } else if (count > 0) {
            refreshText.setText(String.format(Utils.getString(R.string.yoda_complete_merchant_trade_number_left_group), count));
            refreshGroup.setVisibility(View.VISIBLE);
            refreshGroup.setEnabled(true);
        } else {
            // Zero or a negative count hides the control but keeps its space, and disables it so a
            // tap cannot call requestPrompt.
            refreshGroup.setVisibility(View.INVISIBLE);
            refreshGroup.setEnabled(false);
        }
    }
}
