/*
 * Shows a dialog that lists navigation-error categories, lets the user pick one and sends a
 * feedback report for it. onCreate builds the views, starts a spinner and a 10-second timeout,
 * then requests the category list. If that request fails or returns nothing usable, it falls back
 * to an embedded JSON list chosen by route mode, and showCategories replaces the spinner with a
 * four-column grid. Tapping a category cancels the timeout and dismisses the dialog. In driving
 * navigation the tap notifies the response listener and captures a screenshot whose upload outcome
 * feeds uploadFeedback; otherwise it opens UGCDetailErrorDialog. routeMode, location and context
 * are state shared by the request, the report and the follow-up dialog.
 */
package com.meituan.sankuai.mtnavisdk.feedback.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.meituan.sankuai.mtnavisdk.ILifeCycleProxy;
import com.meituan.sankuai.mtnavisdk.base.BaseDialog;
import com.meituan.sankuai.mtnavisdk.feedback.adapter.FeedbackAdapter;
import com.meituan.sankuai.mtnavisdk.feedback.network.RetrofitFeedbackService;
import com.meituan.sankuai.mtnavisdk.utils.FeedbackScreenshotManager;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.dto.FeedbackResultDTO;
import com.meituan.sankuai.navisdk.api.inside.dto.UGCCategoryDTO;
import com.meituan.sankuai.navisdk.api.inside.interfaces.ICommonData;
import com.meituan.sankuai.navisdk.api.inside.model.AppInfoModel;
import com.meituan.sankuai.navisdk.api.inside.model.IssueDetailsModel;
import com.meituan.sankuai.navisdk.api.inside.model.LocationInfoModel;
import com.meituan.sankuai.navisdk.api.inside.model.NaviInfoModel;
import com.meituan.sankuai.navisdk.api.inside.model.NaviLocation;
import com.meituan.sankuai.navisdk.api.inside.model.NaviPoint;
import com.meituan.sankuai.navisdk.api.inside.model.UGCReportInfo;
import com.meituan.sankuai.navisdk.api.inside.model.UserInfoModel;
import com.meituan.sankuai.navisdk.imageLoader.MNStyleManager;
import com.meituan.sankuai.navisdk.imageLoader.NaviImageLoader;
import com.meituan.sankuai.navisdk.infrastructure.TaskDispatcher;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.infrastructure.report.NaviRaptor;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.place.ui.MultifunctionLinearLayout;
import com.meituan.sankuai.navisdk.playback.utils.DeviceUtils;
import com.meituan.sankuai.navisdk.shadow.init.InfoProvider;
import com.meituan.sankuai.navisdk.shadow.proxy.RecyclerViewProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.CallbackProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.RetrofitProxy;
import com.meituan.sankuai.navisdk.tbt.model.constant.NaviRouteMode;
import com.meituan.sankuai.navisdk.utils.DeviceInfoUtil;
import com.meituan.sankuai.navisdk.utils.GsonUtil;
import com.meituan.sankuai.navisdk_ui.utils.AnimationUtils;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UGCSelectErrorDialog extends BaseDialog {

    /**
     * Travel-type codes sent as the travelType parameter of both requests. Driving and walking use
     * 1 and 4 directly, while riding becomes 3 or 6 through mapTravelType, depending on the drive
     * status.
     */
    public static final int TRAVEL_TYPE_DRIVING = 1;
    public static final int TRAVEL_TYPE_RIDING_SHORT = 3;
    public static final int TRAVEL_TYPE_WALKING = 4;
    public static final int TRAVEL_TYPE_RIDING_LONG = 6;
    /**
     * Icon-size codes; requestCategories sends the literal 2 as iconSize, which equals
     * ICON_SIZE_LARGE.
     */
    public static final int ICON_SIZE_SMALL = 1;
    public static final int ICON_SIZE_LARGE = 2;

    /**
     * Appended to "mtnavi_" to form the tag of every Statistic log entry written by this dialog.
     */
    private static final String TAG = UGCSelectErrorDialog.class.getSimpleName();

    /**
     * Set only by the constructor that takes a NaviRouteMode. Read by the switch statements in
     * uploadFeedback, requestCategories and its fallback, and forwarded to the detail dialog.
     */
    private NaviRouteMode routeMode;
    /**
     * Captured from Navigator in onCreate. Written into the report as the selected point and
     * handed to the detail dialog, so both use the position from when the dialog was created.
     */
    private NaviLocation location;
    /**
     * Assigned only by the two constructors that take a theme resource id. Used to build the
     * detail dialog and to upload the screenshot, while the report-building code uses getContext()
     * instead.
     */
    Context context;
    /**
     * Invoked on driving-mode taps without a null check, so setResponseListener has to run before
     * such a tap; it is also passed on to the detail dialog.
     */
    private OnResponseListener responseListener;

    private View rootView;
    private TextView titleView;
    private MultifunctionLinearLayout closeButton;
    private ImageView closeIcon;
    private ConstraintLayout loadingContainer;
    private ImageView loadingIcon;
    /**
     * Guards cancelTimer so removeCallbacks runs once per scheduled timeout; volatile so a write
     * is visible to any thread that reads it.
     */
    private volatile boolean timerCancelled = false;

    /**
     * Leaves both context and routeMode unset.
     */
    public UGCSelectErrorDialog(@NonNull Context context, @NonNull ILifeCycleProxy lifecycleProxy) {
        super(context, lifecycleProxy);
    }

    /**
     * Sets context but leaves routeMode unset.
     */
    public UGCSelectErrorDialog(@NonNull Context context, int themeResId, @NonNull ILifeCycleProxy lifecycleProxy) {
        super(context, themeResId, lifecycleProxy);
        this.context = context;
    }

    /**
     * The only constructor that stores a route mode, which the switches in requestCategories (run
     * from onCreate) and uploadFeedback read.
     */
    public UGCSelectErrorDialog(@NonNull Context context, int themeResId, NaviRouteMode mode, @NonNull ILifeCycleProxy lifecycleProxy) {
        super(context, themeResId, lifecycleProxy);
        this.context = context;
        routeMode = mode;
    }

    /**
     * Leaves context and routeMode unset; cancelable and the cancel listener are handed to
     * BaseDialog.
     */
    public UGCSelectErrorDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener,
                                @NonNull ILifeCycleProxy lifecycleProxy) {
        super(context, cancelable, cancelListener, lifecycleProxy);
    }

    /**
     * Builds a UGCReportInfo from the chosen first-level category plus navigation, user, app and
     * route-node data, then records whether an image URL was obtained. It flattens the report into
     * a string map and enqueues naviFeedBack; the response only drives metrics and logs. Called
     * from the screenshot callbacks with urls "" when no URL exists, and with screenshot null when
     * no image was captured.
     */
    final void uploadFeedback(UGCCategoryDTO.FirstCategoryDTO firstCategoryDTO, String urls, byte[] screenshot) {
        final UGCReportInfo ugcReportInfo = new UGCReportInfo();

        // This path makes no second-level choice, so both the parent and issue name/type pairs
        // carry the first-level values, and the whole second-level list goes into issueDetails.
        ugcReportInfo.issueDetails = firstCategoryDTO.secondCategory;
        ugcReportInfo.parentIssueName = firstCategoryDTO.name;
        ugcReportInfo.parentIssueType = firstCategoryDTO.issueType;
        ugcReportInfo.issueName = firstCategoryDTO.name;
        ugcReportInfo.issueType = firstCategoryDTO.issueType;

        IssueDetailsModel issueDetailsModel = new IssueDetailsModel();
        issueDetailsModel.detail = "";
        // Coordinates are written longitude first: a location at latitude 39.9, longitude 116.4
        // gives "116.4,39.9". With no location, selectLatlng stays unset.
        if (location != null) {
            issueDetailsModel.selectLatlng = location.longitude + "," + location.latitude;
        }
        ugcReportInfo.issueDetailsModel = issueDetailsModel;

        NaviInfoModel naviInfoModel = new NaviInfoModel();
        // Ties the report to the current navigation session as reported by Navigator.
        naviInfoModel.sessionId = Navigator.getInstance().getNaviSessionId();
        ugcReportInfo.naviInfoModel = naviInfoModel;

        UserInfoModel userInfoModel = new UserInfoModel();
        userInfoModel.uuid = DeviceInfoUtil.getUuid(getContext());
        ugcReportInfo.userInfoModel = userInfoModel;

        AppInfoModel appInfoModel = new AppInfoModel();
        // The brand from DeviceUtils is stored in the branch field, and the app version is a fixed
        // literal rather than a runtime value.
        appInfoModel.osVersion = DeviceUtils.getOsVersion();
        appInfoModel.branch = DeviceUtils.getBrand();
        appInfoModel.appVersion = "5.7.200.1.4";
        appInfoModel.packageName = getContext().getPackageName();
        ugcReportInfo.appInfoModel = appInfoModel;

        ICommonData commonData = Navigator.getInstance().getCommonData();
        // Start info comes from the current route node and end info from the next one. A missing
        // node or LatLng leaves name and latLng unset, but the empty model is still attached and
        // serialized.
        NaviPoint lastNaviPoint = commonData.getCurrentRouteNode();
        LocationInfoModel startLocationInfoModel = new LocationInfoModel();
        if (lastNaviPoint != null) {
            LatLng startLatLng = lastNaviPoint.getLatLng();
            if (startLatLng != null) {
                startLocationInfoModel.name = lastNaviPoint.getPointName();
                startLocationInfoModel.latLng = startLatLng.longitude + "," + startLatLng.latitude;
            }
        }
        ugcReportInfo.startLocationInfoModel = startLocationInfoModel;

        NaviPoint nextRouteNode = commonData.getNextRouteNode();
        LocationInfoModel nextLocationInfoModel = new LocationInfoModel();
        if (nextRouteNode != null) {
            LatLng nextLatLng = nextRouteNode.getLatLng();
            if (nextLatLng != null) {
                nextLocationInfoModel.name = nextRouteNode.getPointName();
                nextLocationInfoModel.latLng = nextLatLng.longitude + "," + nextLatLng.latitude;
            }
        }
        ugcReportInfo.endLocationInfoModel = nextLocationInfoModel;

        // Any mode outside these three cases leaves travelType unset, so the travelType entry put
        // into the parameter map below is null.
        switch (routeMode) {
            case Driving:
                ugcReportInfo.travelType = String.valueOf(TRAVEL_TYPE_DRIVING);
                break;
            case Walking:
                ugcReportInfo.travelType = String.valueOf(TRAVEL_TYPE_WALKING);
                break;
            case Riding:
                ugcReportInfo.travelType = String.valueOf(mapTravelType(commonData.getDriveStatus()));
                break;
            default:
                break;
        }

        // The single URL is wrapped in a one-element array for the imgList JSON; an empty URL is
        // wrapped too rather than dropped.
        String[] array = new String[1];
        array[0] = urls;
        ugcReportInfo.uploadedPicture = screenshot;

        InfoProvider initTaskProvider = Navigator.getInstance().getInfoProvider();
        Map<String, String> extension = new HashMap<>();
        Float num;
        // Image-upload metric: null or empty urls report 0 with status "0" and a "fail" log; any
        // non-empty URL reports 1 with status "1".
        if (urls == null || urls.isEmpty()) {
            num = 0.0f;
            extension.put("status", "0");
            NaviRaptor.getInstance().reportFloat("mt_navi_ugc_info_image_upload", num, extension, "");
            Statistic.ofString("UGC Select upload img: ", "fail").logWithLevel("mtnavi_" + TAG, 1);
        } else {
            num = 1.0f;
            extension.put("status", "1");
            NaviRaptor.getInstance().reportFloat("mt_navi_ugc_info_image_upload", num, extension, "");
            Statistic.ofString("UGC Select upload img: ", "success").logWithLevel("mtnavi_" + TAG, 1);

        }

        // Every value is a string; the nested models are serialized with GsonUtil so the request
        // carries them as JSON text.
        Map<String, String> param = new HashMap<>();
        param.put("travelType", ugcReportInfo.travelType);
        param.put("issueType", ugcReportInfo.issueType);
        param.put("errorType", ugcReportInfo.issueName);
        param.put("issueDetails", GsonUtil.toJson(ugcReportInfo.issueDetailsModel));
        param.put("naviInfo", GsonUtil.toJson(ugcReportInfo.naviInfoModel));
        param.put("userInfo", GsonUtil.toJson(ugcReportInfo.userInfoModel));
        param.put("appInfo", GsonUtil.toJson(ugcReportInfo.appInfoModel));
        param.put("startInfo", GsonUtil.toJson(ugcReportInfo.startLocationInfoModel));
        param.put("endInfo", GsonUtil.toJson(ugcReportInfo.endLocationInfoModel));
        param.put("imgList", GsonUtil.toJson(array));
        param.put("key", "YOUR_UGC_FEEDBACK_KEY");
        // appid is converted to a string here, whereas requestCategories puts it into its Object
        // map as is.
        param.put("appid", String.valueOf(initTaskProvider.getAppId()));
        param.put("versionName", initTaskProvider.getAppVersion());

        final Call<FeedbackResultDTO> call = RetrofitFeedbackService.getInstance().createFeedbackApi().naviFeedBack(param);
        // When the service yields no Call, nothing is sent and no upload metric is reported, but
        // the report is still stored below.
        if (call != null) {
            RetrofitProxy.enqueue(call, new CallbackProxy<FeedbackResultDTO>() {
                // Failures are told apart only by log text: a null response is "fail with 0", a
                // null body "fail with 1" and a body status other than 200 "fail with 2". Each of
                // these reports 0 to the upload metric, and only status 200 reports 1.
                @Override
                public void onResponse(Call<FeedbackResultDTO> call, Response<FeedbackResultDTO> response) {
                    Map<String, String> extension = new HashMap<>();
                    Float num;
                    if (response == null) {
                        num = 0.0f;
                        extension.put("status", "0");
                        NaviRaptor.getInstance().reportFloat("mt_navi_ugc_info_upload", num, extension, "");

                        Statistic.ofString("UGC Select upload: ", "fail with 0").logWithLevel("mtnavi_" + TAG, 1);
                        return;
                    }
                    FeedbackResultDTO feedbackResultDTO = response.body();
                    if (feedbackResultDTO == null) {
                        num = 0.0f;
                        extension.put("status", "0");
                        NaviRaptor.getInstance().reportFloat("mt_navi_ugc_info_upload", num, extension, "");

                        Statistic.ofString("UGC Select upload: ", "fail with 1").logWithLevel("mtnavi_" + TAG, 1);
                        return;
                    }
                    if (feedbackResultDTO.status == 200) {
                        num = 1.0f;

                        extension.put("status", "1");
                        NaviRaptor.getInstance().reportFloat("mt_navi_ugc_info_upload", num, extension, "");

                        Statistic.ofString("UGC Select upload: ", "success").logWithLevel("mtnavi_" + TAG, 1);
                    } else {
                        num = 0.0f;
                        extension.put("status", "0");
                        NaviRaptor.getInstance().reportFloat("mt_navi_ugc_info_upload", num, extension, "");

                        Statistic.ofString("UGC Select upload: ", "fail with 2").logWithLevel("mtnavi_" + TAG, 1);
                    }
                }

                // A transport failure reports the same 0 metric as a failed response, with its own
                // log text.
                @Override
                public void onFailure(Call<FeedbackResultDTO> call, Throwable throwable) {
                    Map<String, String> extension = new HashMap<>();
                    extension.put("status", "0");
                    NaviRaptor.getInstance().reportFloat("mt_navi_ugc_info_upload", 0.0f, extension, "");

                    Statistic.ofString("UGC Select upload: ", "failure").logWithLevel("mtnavi_" + TAG, 1);

                }
            });
        }

        // Runs right after enqueueing and before any response, so common data holds the report
        // whether or not the upload later succeeds.
        Navigator.getInstance().getCommonDataEditor().setUgcReportInfo(ugcReportInfo);
    }

    /**
     * Maps a riding drive status to a travel type: 0 gives 3 and 1 gives 6. Any other value, such
     * as -1 or 2, also falls through to 3.
     */
    public static int mapTravelType(int status) {
        switch (status) {
            case 0:
                return TRAVEL_TYPE_RIDING_SHORT;
            case 1:
                return TRAVEL_TYPE_RIDING_LONG;
        }
        return TRAVEL_TYPE_RIDING_SHORT;
    }

    /**
     * Reapplies day/night resources to the root background, title, close button and close icon
     * after BaseDialog's own handling. It dereferences views assigned in initViews, which is why
     * initViews calls it last.
     */
    @Override
    public void setDayNightMode(boolean nightMode) {
        super.setDayNightMode(nightMode);
        MNStyleManager.setBackgroundDrawableRes(rootView,
                ResourceProxy.DrawableXml.mtnv_mt_top_roundcorner_white_21);
        MNStyleManager.setTextColorRes(titleView, ResourceProxy.ColorId.mtnv_ugc_main_text);
        closeButton.setDayAndNightModel(nightMode);
        closeIcon.setImageBitmap(MNStyleManager.getBitmap("mtnv_dialog_close"));
    }

    /**
     * The decor view padding is cleared before super.onCreate so the layout is not inset by it.
     * Views must exist before requestCategories, because its fallback can call showCategories
     * synchronously when no Call is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        super.onCreate(savedInstanceState);
        location = Navigator.getInstance().getLocation();
        setContentView(ResourceProxy.LayoutId.mtnv_dialog_report_ugc_error);
        initViews();
        requestCategories();
    }

    /**
     * Hides the spinner container and fills the grid. It is reached from the network callback or
     * from the embedded fallback. The timeout stays posted until an item tap or the close button
     * cancels it.
     */
    private void showCategories(List<UGCCategoryDTO.FirstCategoryDTO> categories) {
        loadingContainer.setVisibility(View.GONE);
        RecyclerView recyclerView = (RecyclerView) findViewById(ResourceProxy.ViewId.mtnv_rv_report_ugc_error);
        recyclerView.setHasFixedSize(true);
        // Four vertical spans, so categories are laid out four per row.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The click listener is attached before the adapter is set on the RecyclerView, so it is
        // in place from the first bind.
        final FeedbackAdapter adapter = new FeedbackAdapter(getContext(), categories);
        setupItemClickListener(adapter);
        RecyclerViewProxy.setAdapter(recyclerView, adapter);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Removes the pending timeout before dismissing so dismissRunnable is not run later against a
     * closed dialog.
     */
    private void setupCloseButton() {
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelTimer();
                dismiss();
            }
        });
    }

    /**
     * Dismisses this dialog first, then branches on Navigator's current route mode rather than on
     * the routeMode field.
     */
    private void setupItemClickListener(final FeedbackAdapter adapter) {
        adapter.setOnItemClickListener(new FeedbackAdapter.OnItemClickListener<UGCCategoryDTO.FirstCategoryDTO>() {
            @Override
            public void onItemClick(final UGCCategoryDTO.FirstCategoryDTO firstCategoryDTO, int position) {
                cancelTimer();
                UGCSelectErrorDialog.this.dismiss();
                // Driving taps notify the listener before capture starts and send the report
                // without a second-level step. Other modes build the detail dialog from the tapped
                // position's second categories, issue type and name, reusing the theme, route
                // mode, listener and location.
                if (Navigator.getInstance().getRouteMode().isDriving()) {
                    responseListener.onResponse();
                    captureScreenshotAndUpload(firstCategoryDTO);
                } else {
                    UGCDetailErrorDialog detailErrorDialog = new UGCDetailErrorDialog(context,
                            ResourceProxy.Styles.MapLibDialog, routeMode, adapter.getSecondCategories(position), adapter.getIssueType(position),
                            adapter.getName(position), lifeCycleProxy);
                    detailErrorDialog.setResponseListener(responseListener);
                    detailErrorDialog.setLocation(location);
                    detailErrorDialog.show();
                }
            }
        });
    }

    /**
     * Registers a screenshot listener from a dispatched task. A null image uploads with an empty
     * URL and no bytes. A successful upload passes its URL and the bytes, and a failed upload
     * passes an empty URL with the bytes.
     */
    private void captureScreenshotAndUpload(final UGCCategoryDTO.FirstCategoryDTO firstItem) {
        TaskDispatcher.createTask().execute(new Runnable() {
            @Override
            public void run() {
                FeedbackScreenshotManager.getInstance().addListener(new FeedbackScreenshotManager.OnGetScreenshotListener() {
                    @Override
                    public void onScreenshotReceived(final byte[] screenshotImage) {
                        if (screenshotImage == null) {
                            uploadFeedback(firstItem, "", null);
                        } else {
                            FeedbackScreenshotManager.uploadScreenshot(context, screenshotImage, new FeedbackScreenshotManager.OnUploadFinishListener() {
                                @Override
                                public void onSuccess(String uri) {
                                    uploadFeedback(firstItem, uri, screenshotImage);
                                }

                                @Override
                                public void onFailure() {
                                    uploadFeedback(firstItem, "", screenshotImage);
                                }
                            });
                        }

                        // The listener removes itself right after starting the upload, without
                        // waiting for it, so later screenshots do not trigger another report.
                        FeedbackScreenshotManager.getInstance().removeListener(this);
                    }
                });
            }
        });
    }

    /**
     * The flag is reset after posting so the next cancelTimer call removes this posting; initViews
     * is the only caller.
     */
    private void scheduleTimeout() {
        // 10 秒后执行超时任务
        rootView.postDelayed(dismissRunnable, 10000);
        timerCancelled = false;
    }

    /**
     * Order matters: the close button and timeout are set up before the day/night styling, which
     * needs every view field assigned above.
     */
    private void initViews() {
        rootView = findViewById(ResourceProxy.ViewId.mtnv_ll_ugc_select_root);
        titleView = (TextView) findViewById(ResourceProxy.ViewId.mtnv_ugc_report_title);
        closeButton = (MultifunctionLinearLayout) findViewById(ResourceProxy.ViewId.mtnv_btn_dialog_close);
        closeIcon = (ImageView) closeButton.findViewById(ResourceProxy.ViewId.mtnv_img_dialog_close_icon);
        loadingContainer = (ConstraintLayout) findViewById(ResourceProxy.ViewId.mtnv_img_ugc_loading_icon_container);
        loadingIcon = (ImageView) findViewById(ResourceProxy.ViewId.mtnv_img_ugc_loading_icon);
        // The spinner is a gray-tinted loading bitmap rotated from 0 to 359 degrees. It stays
        // visible until showCategories hides its container.
        loadingIcon.setImageBitmap(NaviImageLoader.getBitmap("mtnv_icon_panel_loading"));
        loadingIcon.setColorFilter(Color.GRAY);
        AnimationUtils.startRotateAnimation(loadingIcon, 0, 359);
        setupCloseButton();
        scheduleTimeout();
        setDayNightMode(MNStyleManager.isNightMode());
    }

    /**
     * Idempotent: the first call removes the pending dismissRunnable, and later calls do nothing
     * until scheduleTimeout resets the flag.
     */
    private void cancelTimer() {
        if (!timerCancelled) {
            rootView.removeCallbacks(dismissRunnable);
            timerCancelled = true;
        }
    }

    public void setResponseListener(OnResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    /**
     * Builds the layout request with an Object map, so numbers go in unconverted. Any mode outside
     * the three cases sends driving type 1 here, whereas uploadFeedback leaves travelType unset
     * for such modes.
     */
    private void requestCategories() {
        Map<String, Object> param = new HashMap<>();
        InfoProvider initTaskProvider = Navigator.getInstance().getInfoProvider();
        param.put("key", "YOUR_UGC_FEEDBACK_KEY");
        param.put("appid", initTaskProvider.getAppId());
        param.put("versionName", initTaskProvider.getAppVersion());
        param.put("os", "Android");
        ICommonData commonData = Navigator.getInstance().getCommonData();
        switch (routeMode) {
            case Driving:
                param.put("travelType", TRAVEL_TYPE_DRIVING);
                break;
            case Walking:
                param.put("travelType", TRAVEL_TYPE_WALKING);
                break;
            case Riding:
                param.put("travelType", mapTravelType(commonData.getDriveStatus()));
                break;
            default:
                param.put("travelType", TRAVEL_TYPE_DRIVING);
                break;
        }
        // The literal 2 equals ICON_SIZE_LARGE.
        param.put("iconSize", 2);
        final Call<UGCCategoryDTO> call = RetrofitFeedbackService.getInstance().createLayoutApi().UGCLayout(param);
        // Held in a variable so the same fallback can be invoked directly when no Call is
        // available.
        final CallbackProxy<UGCCategoryDTO> callback = new CallbackProxy<UGCCategoryDTO>() {
                // Each unusable outcome is logged and routed to onFailure with a null throwable,
                // so the embedded list is shown instead: a null response, a null body, a status
                // other than 200, or a null result or list. A 200 with a non-null list is shown as
                // received; an empty list gives an empty grid.
                @Override
                public void onResponse(Call<UGCCategoryDTO> call, Response<UGCCategoryDTO> response) {
                    if (response == null) {
                        Statistic.ofString("UGC layout response: ", "null response").logWithLevel("mtnavi_" + TAG, 2);
                        onFailure(call, null);
                        return;
                    }
                    UGCCategoryDTO ugcCategoryDTO = response.body();
                    if (ugcCategoryDTO != null) {
                        if (ugcCategoryDTO.status == 200) {
                            if (ugcCategoryDTO.result != null && ugcCategoryDTO.result.result != null) {
                                Statistic.ofString("UGC layout response: ", "success").logWithLevel("mtnavi_" + TAG, 2);
                                showCategories(ugcCategoryDTO.result.result);
                                return;
                            }
                            Statistic.ofString("UGC layout response: ", "null data").logWithLevel("mtnavi_" + TAG, 2);
                            onFailure(call, null);
                        } else {
                            Statistic.ofString("UGC layout response: ", "bad code " + ugcCategoryDTO.status).logWithLevel("mtnavi_" + TAG, 2);
                            onFailure(call, null);
                        }
                    } else {
                        Statistic.ofString("UGC layout response: ", "null body").logWithLevel("mtnavi_" + TAG, 2);
                        onFailure(call, null);
                    }
                }

                // Reached from the network layer, from onResponse, or directly when no Call
                // exists. It picks embedded JSON by routeMode and parses it into the same DTO as a
                // live response.
                @Override
                public void onFailure(Call<UGCCategoryDTO> call, Throwable throwable) {
                    Statistic.ofString("UGC layout response: ", "on failure").logWithLevel("mtnavi_" + TAG, 2);
                    // 请求失败时使用内置的类目数据
                    final String json;
                    // Riding and walking have their own cases; every other mode, Driving included,
                    // uses the default payload.
                    switch (routeMode) {
                        case Riding:
                            json = "{\"msg\":\"成功\",\"result\":{\"result\":[{\"issueType\":\"21\",\"iconDayUrl\":\"https://static.example/mapchannelres/%E5%AF%BC%E8%88%AA%E7%B1%BB%E7%9B%AEicon/v2/1_%E8%B7%AF%E7%BA%BF%E4%B8%8D%E5%90%88%E7%90%86_x150.png\",\"secondCategory\":[{\"issueType\":\"211\",\"name\":\"方案绕路\"},{\"issueType\":\"212\",\"name\":\"路线不通\"},{\"issueType\":\"213\",\"name\":\"难走小路/设施\"},{\"issueType\":\"214\",\"name\":\"不合理逆行\"}],\"name\":\"路线不合理\",\"iconNightUrl\":\"https://static.example/mapchannelres/%E5%AF%BC%E8%88%AA%E7%B1%BB%E7%9B%AEicon/v2/1_%E8%B7%AF%E7%BA%BF%E4%B8%8D%E5%90%88%E7%90%86_x150.png\"},{\"issueType\":\"22\",\"iconDayUrl\":\"https://static.example/mapchannelres/%E5%AF%BC%E8%88%AA%E7%B1%BB%E7%9B%AEicon/v2/2_%E9%81%93%E8%B7%AF%E4%B8%8D%E9%80%9A_x150.png\",\"secondCategory\":[{\"issueType\":\"221\",\"name\":\"施工封路\"},{\"issueType\":\"222\",\"name\":\"交规禁行\"},{\"issueType\":\"223\",\"name\":\"路不存在\"},{\"issueType\":\"224\",\"name\":\"出入口不通\"},{\"issueType\":\"225\",\"name\":\"其他问题\"}],\"name\":\"道路不通\",\"iconNightUrl\":\"https://static.example/mapchannelres/%E5%AF%BC%E8%88%AA%E7%B1%BB%E7%9B%AEicon/v2/2_%E9%81%93%E8%B7%AF%E4%B8%8D%E9%80%9A_x150.png\"},{\"issueType\":\"23\",\"iconDayUrl\":\"https://static.example/mapchannelres/%E5%AF%BC%E8%88%AA%E7%B1%BB%E7%9B%AEicon/v2/4_%E6%92%AD%E6%8A%A5%E9%94%99%E8%AF%AF_x150.png\",\"secondCategory\":[{\"issueType\":\"231\",\"name\":\"播报没声音\"},{\"issueType\":\"232\",\"name\":\"播报时机不对\"},{\"issueType\":\"233\",\"name\":\"转向播报错误\"},{\"issueType\":\"234\",\"name\":\"播报听不懂\"},{\"issueType\":\"235\",\"name\":\"其他问题\"}],\"name\":\"播报错误\",\"iconNightUrl\":\"https://static.example/mapchannelres/%E5%AF%BC%E8%88%AA%E7%B1%BB%E7%9B%AEicon/v2/4_%E6%92%AD%E6%8A%A5%E9%94%99%E8%AF%AF_x150.png\"},{\"issueType\":\"24\",\"iconDayUrl\":\"https://static.example/mapchannelres/%E5%AF%BC%E8%88%AA%E7%B1%BB%E7%9B%AEicon/v2/3_%E7%BB%88%E7%82%B9%E9%94%99%E8%AF%AF_x150.png\",\"secondCategory\":[{\"issueType\":\"241\",\"name\":\"终点位置错误\"},{\"issueType\":\"242\",\"name\":\"终点名称错误\"},{\"issueType\":\"243\",\"name\":\"终点不存在\"},{\"issueType\":\"244\",\"name\":\"终点营业状态错误\"},{\"issueType\":\"245\",\"name\":\"其他错误\"}],\"name\":\"终点错误\",\"iconNightUrl\":\"https://static.example/mapchannelres/%E5%AF%BC%E8%88%AA%E7%B1%BB%E7%9B%AEicon/v2/3_%E7%BB%88%E7%82%B9%E9%94%99%E8%AF%AF_x150.png\"},{\"issueType\":\"25\",\"iconDayUrl\":\"https://static.example/mapchannelres/%E5%AF%BC%E8%88%AA%E7%B1%BB%E7%9B%AEicon/v2/8_%E5%AE%9A%E4%BD%8D%E4%B8%8D%E5%87%86_x150.png\",\"secondCategory\":[{\"issueType\":\"251\",\"name\":\"定位到其他地方\"},{\"issueType\":\"252\",\"name\":\"指针方向不准\"},{\"issueType\":\"253\",\"name\":\"位置更新延迟\"},{\"issueType\":\"254\",\"name\":\"偏航误报\"},{\"issueType\":\"255\",\"name\":\"偏航延迟\"},{\"issueType\":\"256\",\"name\":\"偏航后路线起点不对\"}],\"name\":\"定位不准\",\"iconNightUrl\":\"https://static.example/mapchannelres/%E5%AF%BC%E8%88%AA%E7%B1%BB%E7%9B%AEicon/v2/8_%E5%AE%9A%E4%BD%8D%E4%B8%8D%E5%87%86_x150.png\"},{\"issueType\":\"26\",\"iconDayUrl\":\"https://static.example/mapchannelres/%E5%AF%BC%E8%88%AA%E7%B1%BB%E7%9B%AEicon/v2/9_%E5%85%B6%E4%BB%96%E9%97%AE%E9%A2%98_x150.png\",\"secondCategory\":[{\"issueType\":\"261\",\"name\":\"预计用时不准\"},{\"issueType\":\"262\",\"name\":\"红绿灯倒计时不准\"},{\"issueType\":\"263\",\"name\":\"图区缩放不合理\"},{\"issueType\":\"264\",\"name\":\"图区元素相互压盖\"}],\"name\":\"其他问题\",\"iconNightUrl\":\"https://static.example/mapchannelres/%E5%AF%BC%E8%88%AA%E7%B1%BB%E7%9B%AEicon/v2/9_%E5%85%B6%E4%BB%96%E9%97%AE%E9%A2%98_x150.png\"}]},\"source\":\"\",\"status\":200}";
                            break;
                        case Walking:
                            json = "{\"msg\":\"成功\",\"result\":{\"result\":[{\"issueType\":\"21\",\"iconDayUrl\":\"https://static.example/mapchannelres/%E5%AF%BC%E8%88%AA%E7%B1%BB%E7%9B%AEicon/v2/1_%E8%B7%AF%E7%BA%BF%E4%B8%8D%E5%90%88%E7%90%86_x150.png\",\"secondCategory\":[{\"issueType\":\"211\",\"name\":\"方案绕路\"},{\"issueType\":\"212\",\"name\":\"路线不通\"},{\"issueType\":\"213\",\"name\":\"难走小路/设施\"},{\"issueType\":\"214\",\"name\":\"不合理逆行\"}],\"name\":\"路线不合理\",\"iconNightUrl\":\"https://static.example/mapchannelres/%E5%AF%BC%E8%88%AA%E7%B1%BB%E7%9B%AEicon/v2/1_%E8%B7%AF%E7%BA%BF%E4%B8%8D%E5%90%88%E7%90%86_x150.png\"},{\"issueType\":\"22\",\"iconDayUrl\":\"https://static.example/mapchannelres/%E5%AF%BC%E8%88%AA%E7%B1%BB%E7%9B%AEicon/v2/2_%E9%81%93%E8%B7%AF%E4%B8%8D%E9%80%9A_x150.png\",\"secondCategory\":[{\"issueType\":\"221\",\"name\":\"施工封路\"},{\"issueType\":\"222\",\"name\":\"交规禁行\"},{\"issueType\":\"223\",\"name\":\"路不存在\"},{\"issueType\":\"224\",\"name\":\"出入口不通\"},{\"issueType\":\"225\",\"name\":\"其他问题\"}],\"name\":\"道路不通\",\"iconNightUrl\":\"https://static.example/mapchannelres/%E5%AF%BC%E8%88%AA%E7%B1%BB%E7%9B%AEicon/v2/2_%E9%81%93%E8%B7%AF%E4%B8%8D%E9%80%9A_x150.png\"},{\"issueType\":\"23\",\"iconDayUrl\":\"https://static.example/mapchannelres/%E5%AF%BC%E8%88%AA%E7%B1%BB%E7%9B%AEicon/v2/4_%E6%92%AD%E6%8A%A5%E9%94%99%E8%AF%AF_x150.png\",\"secondCategory\":[{\"issueType\":\"231\",\"name\":\"播报没声音\"},{\"issueType\":\"232\",\"name\":\"播报时机不对\"},{\"issueType\":\"233\",\"name\":\"转向播报错误\"},{\"issueType\":\"234\",\"name\":\"播报听不懂\"},{\"issueType\":\"235\",\"name\":\"其他问题\"}],\"name\":\"播报错误\",\"iconNightUrl\":\"https://static.example/mapchannelres/%E5%AF%BC%E8%88%AA%E7%B1%BB%E7%9B%AEicon/v2/4_%E6%92%AD%E6%8A%A5%E9%94%99%E8%AF%AF_x150.png\"},{\"issueType\":\"24\",\"iconDayUrl\":\"https://static.example/mapchannelres/%E5%AF%BC%E8%88%AA%E7%B1%BB%E7%9B%AEicon/v2/3_%E7%BB%88%E7%82%B9%E9%94%99%E8%AF%AF_x150.png\",\"secondCategory\":[{\"issueType\":\"241\",\"name\":\"终点位置错误\"},{\"issueType\":\"242\",\"name\":\"终点名称错误\"},{\"issueType\":\"243\",\"name\":\"终点不存在\"},{\"issueType\":\"244\",\"name\":\"终点营业状态错误\"},{\"issueType\":\"245\",\"name\":\"其他错误\"}],\"name\":\"终点错误\",\"iconNightUrl\":\"https://static.example/mapchannelres/%E5%AF%BC%E8%88%AA%E7%B1%BB%E7%9B%AEicon/v2/3_%E7%BB%88%E7%82%B9%E9%94%99%E8%AF%AF_x150.png\"},{\"issueType\":\"25\",\"iconDayUrl\":\"https://static.example/mapchannelres/%E5%AF%BC%E8%88%AA%E7%B1%BB%E7%9B%AEicon/v2/8_%E5%AE%9A%E4%BD%8D%E4%B8%8D%E5%87%86_x150.png\",\"secondCategory\":[{\"issueType\":\"251\",\"name\":\"定位到其他地方\"},{\"issueType\":\"252\",\"name\":\"指针方向不准\"},{\"issueType\":\"253\",\"name\":\"位置更新延迟\"},{\"issueType\":\"254\",\"name\":\"偏航误报\"},{\"issueType\":\"255\",\"name\":\"偏航延迟\"},{\"issueType\":\"256\",\"name\":\"偏航后路线起点不对\"}],\"name\":\"定位不准\",\"iconNightUrl\":\"https://static.example/mapchannelres/%E5%AF%BC%E8%88%AA%E7%B1%BB%E7%9B%AEicon/v2/8_%E5%AE%9A%E4%BD%8D%E4%B8%8D%E5%87%86_x150.png\"},{\"issueType\":\"26\",\"iconDayUrl\":\"https://static.example/mapchannelres/%E5%AF%BC%E8%88%AA%E7%B1%BB%E7%9B%AEicon/v2/9_%E5%85%B6%E4%BB%96%E9%97%AE%E9%A2%98_x150.png\",\"secondCategory\":[{\"issueType\":\"261\",\"name\":\"预计用时不准\"},{\"issueType\":\"262\",\"name\":\"红绿灯倒计时不准\"},{\"issueType\":\"263\",\"name\":\"图区缩放不合理\"},{\"issueType\":\"264\",\"name\":\"图区元素相互压盖\"}],\"name\":\"其他问题\",\"iconNightUrl\":\"https://static.example/mapchannelres/%E5%AF%BC%E8%88%AA%E7%B1%BB%E7%9B%AEicon/v2/9_%E5%85%B6%E4%BB%96%E9%97%AE%E9%A2%98_x150.png\"}]},\"source\":\"\",\"status\":200}";
                            break;
                        default:
                            json = "{\"msg\":\"成功\",\"result\":{\"result\":[{\"issueType\":\"11\",\"iconDayUrl\":\"https://static.example/mapchannelres/%E5%AF%BC%E8%88%AA%E7%B1%BB%E7%9B%AEicon/v2/1_%E8%B7%AF%E7%BA%BF%E4%B8%8D%E5%90%88%E7%90%86_x150.png\",\"secondCategory\":[{\"issueType\":\"111\",\"name\":\"方案绕路\"},{\"issueType\":\"112\",\"name\":\"路线不通\"},{\"issueType\":\"113\",\"name\":\"难走小路\"},{\"issueType\":\"114\",\"name\":\"用时更长\"},{\"issueType\":\"115\",\"name\":\"其他问题\"}],\"name\":\"路线不合理\",\"iconNightUrl\":\"https://static.example/mapchannelres/%E5%AF%BC%E8%88%AA%E7%B1%BB%E7%9B%AEicon/v2/1_%E8%B7%AF%E7%BA%BF%E4%B8%8D%E5%90%88%E7%90%86_x150.png\"},{\"issueType\":\"12\",\"iconDayUrl\":\"https://static.example/mapchannelres/%E5%AF%BC%E8%88%AA%E7%B1%BB%E7%9B%AEicon/v2/2_%E9%81%93%E8%B7%AF%E4%B8%8D%E9%80%9A_v2_x150.png\",\"secondCategory\":[{\"issueType\":\"121\",\"name\":\"施工封路\"},{\"issueType\":\"122\",\"name\":\"交规禁行\"},{\"issueType\":\"123\",\"name\":\"路不存在\"},{\"issueType\":\"124\",\"name\":\"出入口不通\"},{\"issueType\":\"125\",\"name\":\"单向通行\"},{\"issueType\":\"126\",\"name\":\"其他问题\"}],\"name\":\"道路不通\",\"iconNightUrl\":\"https://static.example/mapchannelres/%E5%AF%BC%E8%88%AA%E7%B1%BB%E7%9B%AEicon/v2/2_%E9%81%93%E8%B7%AF%E4%B8%8D%E9%80%9A_v2_x150.png\"},{\"issueType\":\"13\",\"iconDayUrl\":\"https://static.example/mapchannelres/%E5%AF%BC%E8%88%AA%E7%B1%BB%E7%9B%AEicon/v2/3_%E7%BB%88%E7%82%B9%E9%94%99%E8%AF%AF_v2_x150.png\",\"secondCategory\":[{\"issueType\":\"131\",\"name\":\"终点位置错误\"},{\"issueType\":\"132\",\"name\":\"终点名称错误\"},{\"issueType\":\"133\",\"name\":\"终点不存在\"},{\"issueType\":\"134\",\"name\":\"终点营业状态错误\"},{\"issueType\":\"135\",\"name\":\"其他错误\"}],\"name\":\"终点错误\",\"iconNightUrl\":\"https://static.example/mapchannelres/%E5%AF%BC%E8%88%AA%E7%B1%BB%E7%9B%AEicon/v2/3_%E7%BB%88%E7%82%B9%E9%94%99%E8%AF%AF_v2_x150.png\"},{\"issueType\":\"14\",\"iconDayUrl\":\"https://static.example/mapchannelres/%E5%AF%BC%E8%88%AA%E7%B1%BB%E7%9B%AEicon/v2/4_%E6%92%AD%E6%8A%A5%E9%94%99%E8%AF%AF_x150.png\",\"secondCategory\":[{\"issueType\":\"141\",\"name\":\"播报没声音\"},{\"issueType\":\"142\",\"name\":\"播报时机不对\"},{\"issueType\":\"143\",\"name\":\"转向播报错误\"},{\"issueType\":\"144\",\"name\":\"播报听不懂\"},{\"issueType\":\"145\",\"name\":\"其他问题\"}],\"name\":\"播报错误\",\"iconNightUrl\":\"https://static.example/mapchannelres/%E5%AF%BC%E8%88%AA%E7%B1%BB%E7%9B%AEicon/v2/4_%E6%92%AD%E6%8A%A5%E9%94%99%E8%AF%AF_x150.png\"},{\"issueType\":\"15\",\"iconDayUrl\":\"https://static.example/mapchannelres/%E5%AF%BC%E8%88%AA%E7%B1%BB%E7%9B%AEicon/v2/5_%E8%BD%A6%E9%81%93%E7%AE%AD%E5%A4%B4%E9%97%AE%E9%A2%98_x150.png\",\"secondCategory\":[{\"issueType\":\"151\",\"name\":\"导向箭头错误\"},{\"issueType\":\"152\",\"name\":\"导向箭头与道路不符\"},{\"issueType\":\"153\",\"name\":\"未显示导向箭头\"},{\"issueType\":\"154\",\"name\":\"其他问题\"}],\"name\":\"车道箭头问题\",\"iconNightUrl\":\"https://static.example/mapchannelres/%E5%AF%BC%E8%88%AA%E7%B1%BB%E7%9B%AEicon/v2/5_%E8%BD%A6%E9%81%93%E7%AE%AD%E5%A4%B4%E9%97%AE%E9%A2%98_x150.png\"},{\"issueType\":\"16\",\"iconDayUrl\":\"https://static.example/mapchannelres/%E5%AF%BC%E8%88%AA%E7%B1%BB%E7%9B%AEicon/v2/6_%E8%B7%AF%E5%8F%A3%E5%A4%A7%E5%9B%BE%E9%97%AE%E9%A2%98_x150.png\",\"secondCategory\":[{\"issueType\":\"161\",\"name\":\"大图缺失\"},{\"issueType\":\"162\",\"name\":\"大图冗余\"},{\"issueType\":\"163\",\"name\":\"大图指引错误\"},{\"issueType\":\"164\",\"name\":\"大图不美观\"},{\"issueType\":\"165\",\"name\":\"其他问题\"}],\"name\":\"路口大图问题\",\"iconNightUrl\":\"https://static.example/mapchannelres/%E5%AF%BC%E8%88%AA%E7%B1%BB%E7%9B%AEicon/v2/6_%E8%B7%AF%E5%8F%A3%E5%A4%A7%E5%9B%BE%E9%97%AE%E9%A2%98_x150.png\"},{\"issueType\":\"17\",\"iconDayUrl\":\"https://static.example/mapchannelres/%E5%AF%BC%E8%88%AA%E7%B1%BB%E7%9B%AEicon/v2/7_%E5%81%8F%E8%88%AA%E9%97%AE%E9%A2%98_x150.png\",\"secondCategory\":[{\"issueType\":\"171\",\"name\":\"定位到其他地方\"},{\"issueType\":\"172\",\"name\":\"偏航误报\"},{\"issueType\":\"173\",\"name\":\"偏航延迟\"},{\"issueType\":\"174\",\"name\":\"偏航后路线起点不对\"},{\"issueType\":\"175\",\"name\":\"其他问题\"}],\"name\":\"偏航问题\",\"iconNightUrl\":\"https://static.example/mapchannelres/%E5%AF%BC%E8%88%AA%E7%B1%BB%E7%9B%AEicon/v2/7_%E5%81%8F%E8%88%AA%E9%97%AE%E9%A2%98_x150.png\"},{\"issueType\":\"18\",\"iconDayUrl\":\"https://static.example/mapchannelres/%E5%AF%BC%E8%88%AA%E7%B1%BB%E7%9B%AEicon/v2/9_%E5%85%B6%E4%BB%96%E9%97%AE%E9%A2%98_x150.png\",\"secondCategory\":[{\"issueType\":\"181\",\"name\":\"路况错误\"},{\"issueType\":\"182\",\"name\":\"摄像头反馈\"},{\"issueType\":\"183\",\"name\":\"预计用时不准\"},{\"issueType\":\"184\",\"name\":\"红绿灯倒计时不准\"},{\"issueType\":\"185\",\"name\":\"图区元素相互压盖\"},{\"issueType\":\"186\",\"name\":\"其他问题\"}],\"name\":\"其他问题\",\"iconNightUrl\":\"https://static.example/mapchannelres/%E5%AF%BC%E8%88%AA%E7%B1%BB%E7%9B%AEicon/v2/9_%E5%85%B6%E4%BB%96%E9%97%AE%E9%A2%98_x150.png\"}]},\"source\":\"\",\"status\":200}";
                            break;
                    }
                    // If parsing yields nothing usable, only a log entry is written. The spinner
                    // keeps turning until the close button or the pending dismissRunnable ends the
                    // dialog.
                    UGCCategoryDTO cacheData = GsonUtil.fromJson(json, UGCCategoryDTO.class);
                    if (cacheData != null && cacheData.result != null && cacheData.result.result != null) {
                        showCategories(cacheData.result.result);
                    } else {
                        Statistic.ofString("UGC layout cache: ", "parse json failed").logWithLevel("mtnavi_" + TAG, 2);
                    }
                }
        };
        // Without a Call, the fallback runs synchronously on the calling thread, which is why
        // onCreate calls this only after initViews.
        if (call != null) {
            RetrofitProxy.enqueue(call, callback);
        } else {
            callback.onFailure(null, null);
        }
    }
}
