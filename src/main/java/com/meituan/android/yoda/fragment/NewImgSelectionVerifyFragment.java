/*
 * Runs an image-selection challenge inside a dialog. requestSelection fetches challenge data and
 * shows a loading state while it waits; showResult decodes the base64 images, and drawSplitBitmap
 * puts shuffled strips back in order before handing the bitmap to PickTouchView. When
 * PickTouchView calls onTrigger, the fragment builds a behavior string from view sizes, screen
 * positions, timestamps and touch points, encrypts it with requestCode and sends it through
 * verifyCaptcha. Refresh-button taps are appended to points, the list given to PickTouchView
 * through setPoint2. handleError chooses one of three outcomes: hand off to a new confirmation,
 * close the dialog and notify listeners, or reload the challenge after one second.
 */
package com.meituan.android.yoda.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.YodaConfirm;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.bean.NewImgSelectionResult;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.callbacks.NewImgSelectionVerifyCaller;
import com.meituan.android.yoda.config.Strategy;
import com.meituan.android.yoda.data.Global;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.model.StatisticsModel;
import com.meituan.android.yoda.network.NetworkHelper;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.BitmapUtil;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.widget.tool.Point;
import com.meituan.android.yoda.widget.view.BaseImageView;
import com.meituan.android.yoda.widget.view.BaseTextView;
import com.meituan.android.yoda.widget.view.NewImgSelectionVerifyStateView;
import com.meituan.android.yoda.widget.view.PickTouchView;
import com.meituan.android.yoda.xxtea.TraceEncryption;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class NewImgSelectionVerifyFragment extends BaseDialogFragment implements View.OnClickListener, PickTouchView.TriggerVerifyListener {
    private static final String TAG = "NewImgSelectionVerifyFragment";
    /**
     * Layout type of the latest challenge, copied from the parsed result in showResult.
     */
    private int type = 0;
    private View rootView;
    private PickTouchView pickTouchView;
    private BaseTextView titleView;
    private BaseImageView refreshButton;
    private BaseImageView closeButton;
    private BaseImageView captionImage;
    private NewImgSelectionVerifyStateView stateView;
    /**
     * Runs the one-second delayed dismiss or reload steps that handleError schedules.
     */
    private Handler handler = new Handler();
    // 记录刷新点位
    private long startTime = 0L;
    /**
     * Refresh-button taps recorded by recordRefreshPoint; the same list is passed to PickTouchView
     * in initViews.
     */
    private List<Point> points = new ArrayList<>();
    /**
     * The three location arrays are reused buffers that getLocationOnScreen overwrites on every
     * call.
     */
    private int[] rootViewLocation = new int[2];
    private int[] pickViewLocation = new int[2];
    private int[] buttonLocation = new int[2];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.YodaAlertDialogStyle);
    }

    @Override
    public void onStart() {
        super.onStart();
        // 令对话框位于屏幕上部
        updateWindowGravity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so that onTrigger can read the dialog's size and screen position.
        rootView = inflater.inflate(R.layout.fragment_new_img_selection_verify, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    protected void onVerifyEvent(@NonNull String requestCode, int action, @Nullable Bundle metaCode) {

    }

    @Override
    protected void onVerifyFail(@NonNull String requestCode) {

    }

    @Override
    protected void verifyCaptcha(@Nullable String value) {
        // Empty values and calls while the dialog is stopped are dropped without a request.
        if (!isStopped() && !TextUtils.isEmpty(value)) {
            // token and requestCode come from the base class, and the result is delivered to
            // verifyCallback.
            NewImgSelectionVerifyCaller newImgSelectionVerifyCaller = new NewImgSelectionVerifyCaller(getActivity(),
                    verifyCallback, value, token);
            newImgSelectionVerifyCaller.call(requestCode);
        }
    }

    @Override
    protected void onVerifyCancel(String requestCode) {

    }

    @Override
    protected void onVerifySuccess(@NonNull String requestCode, String message) {
        // Success hides the loader and resets the state view to state 0 through clearError.
        pickTouchView.hideLoading();
        clearError();
        StatisticsModel.create(buildCid("b_techportal_f7uzygn5_mv")).reportView();
    }

    @Override
    protected void onVerifyError(@NonNull String requestCode, @NonNull Error error) {
        pickTouchView.hideLoading();
        handleError(requestCode, error);
    }

    /**
     * Both buttons and the pick view must be bound before requestSelection runs, because it
     * touches all three.
     */
    private void initViews(View view) {
        titleView = (BaseTextView) view.findViewById(R.id.tv_title);
        refreshButton = (BaseImageView) view.findViewById(R.id.btn_refresh);
        closeButton = (BaseImageView) view.findViewById(R.id.btn_close);
        refreshButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        captionImage = (BaseImageView) view.findViewById(R.id.img_caption_image);
        pickTouchView = (PickTouchView) view.findViewById(R.id.img_pick_touchable_view);
        pickTouchView.setTriggerVerifyListener(this);
        pickTouchView.setPoint2(points);
        // startTime is the shared time origin for PickTouchView's init time and for refresh-point
        // timestamps.
        startTime = System.currentTimeMillis();
        pickTouchView.setInitTime(startTime);
        stateView = (NewImgSelectionVerifyStateView) view.findViewById(R.id.new_img_selection_catpion);
        requestSelection();
    }

    /**
     * 发起选图验证数据请求
     */
    final void requestSelection() {
        // 重置PickTouchView相关状态
        pickTouchView.reset();
        // reset runs before showLoading, so the previous challenge's taps are cleared before the
        // new load begins.
        pickTouchView.showLoading();

        disableClicks();
        startRefreshAnimation();

        // getType supplies the type code sent with the request, and the callback below runs once
        // for each request.
        NetworkHelper.getInstance().requestInfo(TAG, getType(), token, requestCode, null, null, new IRequestListener<YodaResult>() {
            @Override
            public void onSuccess(@NonNull String requestCode, @NonNull YodaResult result) {
                // Any exception thrown while parsing or drawing is printed and otherwise ignored,
                // after clicks have already been re-enabled.
                try {
                    enableClicks();
                    hideStateView();
                    pickTouchView.hideLoading();

                    // Parsing uses the fragment's requestCode field, not the lambda parameter of
                    // the same name.
                    NewImgSelectionResult newImgSelectionResult = NewImgSelectionResult.parse(result, NewImgSelectionVerifyFragment.this.requestCode);
                    showResult(newImgSelectionResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(@NonNull String requestCode, @NonNull Error error) {
                enableClicks();
                hideStateView();
                pickTouchView.hideLoading();

                // Request failures go through the same handleError path as verify failures.
                handleError(requestCode, error);
            }
        });
    }

    /**
     * 选图数据请求成功的回调
     *
     * @param newImgSelectionResult 解析后的选图数据
     */
    private void showResult(NewImgSelectionResult newImgSelectionResult) {
        List<String> items = newImgSelectionResult.items;
        type = newImgSelectionResult.type;
        // Types 1 and 3 expect two items, a strip image and a caption image. Types 2 and 4 use
        // only the first item. Any other type draws nothing but still updates the title and count.
        switch (newImgSelectionResult.type) {
            case 1:
            case 3: {
                // 图片1：切片
                String image1 = items.get(0);
                if (!TextUtils.isEmpty(image1)) {
                    drawSplitBitmap(BitmapUtil.base64ToBitmap(image1), newImgSelectionResult.hint);
                }

                // 图片2：提示（captcha）
                String image2 = items.get(1);
                if (!TextUtils.isEmpty(image2)) {
                    captionImage.setVisibility(View.VISIBLE);
                    captionImage.setImageBitmap(BitmapUtil.base64ToBitmap(image2));
                    // With the caption shown, the pick view drops to a 52 dp top margin; without
                    // it the margin is 8 dp.
                    setPickViewTopMargin(52);
                }
                break;
            }
            case 2:
            case 4: {
                String image0 = items.get(0);
                if (!TextUtils.isEmpty(image0)) {
                    drawSplitBitmap(BitmapUtil.base64ToBitmap(image0), newImgSelectionResult.hint);
                }

                captionImage.setVisibility(View.GONE);
                setPickViewTopMargin(8);
                break;
            }
        }

        if (!TextUtils.isEmpty(newImgSelectionResult.message)) {
            titleView.setText(newImgSelectionResult.message);
        }

        // A count of zero or below leaves PickTouchView's earlier maximum unchanged.
        if (newImgSelectionResult.cn > 0) {
            pickTouchView.setMaxIndexCount(newImgSelectionResult.cn);
        }
    }

    /**
     * 按hint把切片重新拼接后显示
     *
     * @param bitmap 切片后的原图
     * @param hint   切片模式、切片数及各切片的目标序号
     */
    private void drawSplitBitmap(Bitmap bitmap, @Nullable int[] hint) {
        // 1. 根据contract获取切片的模式以及相关信息
        if (hint == null && getContext() != null) {
            // 不进行切片, 直接显示
            pickTouchView.setBitmap(bitmap);
        } else {
            // The hint is laid out as [mode, strip count, 1-based target slot of each strip...].
            int splitMode  = hint[0];
            int splitCount = hint[1];
            int[] indexArray = Arrays.copyOfRange(hint, 2, hint.length);

            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();

            // 2. 合并切片, 画出结果
            Bitmap newBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, bitmap.getConfig());
            Canvas newCanvas = new Canvas(newBitmap);
            Paint paint = new Paint();
            // Mode 1 cuts horizontal strips top to bottom, and mode 2 cuts vertical strips left to
            // right. Any other mode leaves newBitmap undrawn but still shows it.
            switch (splitMode) {
                case 1: {
                    // 分割数
                    int n = splitCount;
                    // Example: height 100 and n = 3 give a patchLength of 33 and a remainder. The
                    // strip whose target is slot 3 is therefore 100 − 66 = 34 tall.
                    boolean lastPatchLengthChanged = bitmapHeight % n != 0;
                    int patchLength = bitmapHeight / n;
                    // 每次合并后更新y坐标
                    int y = 0;
                    for (int i = 0; i < n; i++) {
                        int patchSize = patchLength;
                        // 不能整除时, 最后一块切片的长度取剩余部分
                        if (indexArray[i] == n && lastPatchLengthChanged) {
                            patchSize =bitmapHeight - (n-1) * patchLength;
                        }

                        Bitmap patch = Bitmap.createBitmap(bitmap, 0, y, bitmapWidth, patchSize);
                        // The source is read in order, so y moves by the actual strip size. The
                        // destination offset uses patchLength only.
                        y += patchSize;

                        newCanvas.drawBitmap(patch, 0, (indexArray[i] - 1) * patchLength, paint);
                        // Frees the temporary slice once its pixels have been drawn into
                        // newBitmap.
                        patch.recycle();
                    }
                    break;
                }
                case 2: {
                    // 分割数
                    int n = splitCount;
                    // Same scheme as mode 1, applied along the width, with x as the source cursor.
                    boolean lastPatchLengthChanged = bitmapWidth % n != 0;
                    int patchLength = bitmapWidth / n;
                    // 每次合并后更新x坐标
                    int x = 0;
                    for (int i = 0; i < n; i++) {
                        int patchSize = patchLength;
                        // 不能整除时, 最后一块切片的长度取剩余部分
                        if (indexArray[i] == n && lastPatchLengthChanged) {
                            patchSize =bitmapWidth - (n-1) * patchLength;
                        }

                        Bitmap patch = Bitmap.createBitmap(bitmap, x, 0, patchSize, bitmapHeight);
                        x += patchSize;

                        newCanvas.drawBitmap(patch, (indexArray[i] - 1) * patchLength, 0, paint);
                        patch.recycle();
                    }

                    break;
                }
            }

            // after all transform is done
            if (getContext() != null) {
                pickTouchView.setBitmap(newBitmap);
            }
        }
    }

    @Override
    void releaseViews() {

    }

    private void handleError(String behaviorRequestCode, Error error) {
        // Every error is reported before a branch is chosen.
        StatisticsModel.create(buildCid("b_techportal_qp2craho_mv")).reportView();
        if (error.requestCode != null) {
            // The one-second delay leaves the error state visible before the dialog goes away.
            // The dialog ends even if it was stopped meanwhile.
            new Handler(msg -> {
                if (!isStopped()) {
                    // State held for the current request code is released before the flow
                    // continues under error.requestCode.
                    Global.release(requestCode);
                    YodaConfirm.getInstance(getContext().getApplicationContext(), listener).startConfirm(error.requestCode);
                }

                dismissDialog();

                return false;
            }).sendEmptyMessageDelayed(0, 1000L);
            return;
        }

        // Fail codes end the dialog. Code 121038 shows state 1, and every other fail code shows
        // state 2.
        if (Strategy.isFailCode(error.code)) {
            if (error.code == 121038) {
                showState(1, error.message);
            } else {
                showState(2, error.message);
            }

            handler.postDelayed(() -> {
                dismissDialog();

                // Each listener still referenced receives onError after the dialog is dismissed;
                // cleared weak references are skipped.
                for (WeakReference<YodaResponseListener> responseListenerWeakReference : listeners) {
                    if (listeners.size() > 0 && responseListenerWeakReference.get() != null) {
                        responseListenerWeakReference.get().onError(requestCode, error);
                    }
                }
            }, 1000);
        } else {
            // 重试或者尝试其他验证方式
            if (Strategy.isNetworkError(error)) {
                showState(2, error.message);
                handler.postDelayed(() -> {
                    dismissDialog();

                    for (WeakReference<YodaResponseListener> responseListenerWeakReference : listeners) {
                        if (listeners.size() > 0 && responseListenerWeakReference.get() != null) {
                            responseListenerWeakReference.get().onError(requestCode, error);
                        }
                    }
                }, 1000L);
            } else {
                handler.postDelayed(() -> {
                    requestSelection();
                }, 1000L);
                showState(2, error.message);
            }
        }
    }

    @Override
    int getType() {
        // Type code passed to requestInfo in requestSelection.
        return 130;
    }

    @Override
    String getPageCid() {
        return "c_techportal_8xlmqw93";
    }

    @Override
    public void onTrigger(long initialTime, long firstClickTime, long lastTime, List<Point> indexPoints, List<Point> pointsList, int maxIndexCount) {
        // Clicks are disabled and the loader shown first, so no further taps land while
        // verification runs.
        disableClicks();
        pickTouchView.showLoading();
        pickTouchView.getLocationOnScreen(pickViewLocation);
        rootView.getLocationOnScreen(rootViewLocation);

        // Zone takes the widths and heights of the dialog and pick view, and client takes their
        // screen positions. Point1 and point2 are the lists PickTouchView reports.
        String value = new NewImgSelectionVerifyCaller.BehaviorBuilder()
                .addZone(rootView.getWidth(), rootView.getHeight(), pickTouchView.getWidth(), pickTouchView.getHeight())
                .addClient(rootViewLocation, pickViewLocation)
                .addTimestamp(initialTime, firstClickTime, lastTime)
                .addCount(maxIndexCount)
                .addVector("h")
                .addPoint1(indexPoints)
                .addPoint2(pointsList)
                .build();
        // The behavior string is encrypted with the current requestCode before sending.
        value = TraceEncryption.encrypt(value, requestCode);
        if (pickTouchView != null) {
            // 如果是调用过 onTrigger 了, 就让 pickTouchView 把记录的 firstClickTime 归零
            pickTouchView.setFirstClickTime(0L);
        }

        Log.d(TAG, "behavior=" + value);

        // verifyCaptcha drops the value if the dialog is stopped.
        verifyCaptcha(value);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_refresh) {
            StatisticsModel.create(buildCid("b_techportal_qz12cyrg_mc")).reportClick();
            // The challenge reloads first; the refresh tap is then recorded against the same
            // startTime origin.
            requestSelection();
            // 记录刷新点位, 加入到总点位集合中
            recordRefreshPoint();
        }

        if (v.getId() == R.id.btn_close) {
            StatisticsModel.create(buildCid("b_techportal_cn94aayl_mc")).reportClick();
            // Close is never disabled, so the user can cancel even while a request is loading.
            cancelDialog();
        }
    }

    private void recordRefreshPoint() {
        refreshButton.getLocationOnScreen(buttonLocation);
        pickTouchView.getLocationOnScreen(pickViewLocation);

        // 记录刷新按钮相对点位
        int dx = buttonLocation[0] - pickViewLocation[0];
        int dy = buttonLocation[1] - pickViewLocation[1];
        // The last two arguments both take the milliseconds since startTime, read by two separate
        // clock calls.
        points.add(new Point(dx, dy, 1.f, System.currentTimeMillis() - startTime, System.currentTimeMillis() - startTime));
    }


    /**
     * 清理error显示
     */
    private void clearError() {
        showState(0, "");
    }

    /**
     * 在state view 上展示state
     */
    private void showState(int state, String msg) {
        // Any shown state pushes the pick view to a 52 dp top margin.
        setPickViewTopMargin(52);

        if (stateView != null) {
            stateView.setVisibility(View.VISIBLE);
            // State 0 clears the display, state 1 is used for code 121038, and state 2 is used for
            // other errors. An empty msg goes through setState and a non-empty one through
            // updateState.
            stateView.updateState(state, msg);
            if (TextUtils.isEmpty(msg)) {
                stateView.setState(state);
            } else {
                stateView.updateState(state, msg);
            }
        }
    }

    private void setPickViewTopMargin(int topMargin) {
        // This cast requires pickTouchView to sit directly in a ConstraintLayout.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) pickTouchView.getLayoutParams();
        layoutParams.topMargin = (int) Utils.dp2px(topMargin);
        pickTouchView.setLayoutParams(layoutParams);
    }

    /**
     * 设置点击事件不可用
     */
    private void disableClicks() {
        // Only the refresh button and pick view are blocked; the close button stays clickable.
        refreshButton.setClickable(false);
        pickTouchView.setClickable(false);
    }

    /**
     * 恢复点击事件可用状态
     */
    private void enableClicks() {
        refreshButton.setClickable(true);
        pickTouchView.setClickable(true);
    }

    /**
     * 开始播放刷新按钮动画
     */
    private void startRefreshAnimation() {
        if (getContext() != null) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.yoda_button_fresh_anim);
            // The spin repeats without end until hideStateView clears it once a request finishes.
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.RESTART);
            refreshButton.setAnimation(animation);
            refreshButton.startAnimation(animation);
        }
    }

    /**
     * 隐藏状态view和刷新的动画
     */
    private void hideStateView() {
        // Called on both request outcomes, so a load always stops the spinner and hides any
        // earlier state.
        stateView.setVisibility(View.GONE);
        refreshButton.clearAnimation();
    }

    /**
     * DialogFragment的Window本身是基于手机中心位置摆放的，这里把整个Window的gravity
     * 设置为Top, 然后再根据view自身的layout设置来调整位置
     */
    private void updateWindowGravity() {
        // Runs from onStart, when getDialog() is already available.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        window.setGravity(Gravity.TOP);

        int winH = 139;
        double winTopMarginRatio = 0.5f;
        int winTopMarginCorrect = 24;
        // Window y is half the display height, minus 139 dp, plus 24 dp. Example: a 2000 px
        // display with dp2px scaling by 3 gives 1000 − 417 + 72 = 655 px.
        double topMargin = window.getWindowManager().getDefaultDisplay().getHeight() * winTopMarginRatio - Utils.dp2px(winH) + Utils.dp2px(winTopMarginCorrect);
        windowParams.y = (int) topMargin;
        window.setAttributes(windowParams);
    }
}
