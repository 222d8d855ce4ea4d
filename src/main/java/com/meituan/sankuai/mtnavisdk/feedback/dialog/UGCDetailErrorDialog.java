/*
 * Shows a feedback dialog that lists second-level issue categories under one parent issue and
 * sends a report for the chosen category, or for the parent when none is chosen. initViews binds
 * the views, hides the unused ones, fills a two-column list, wires the buttons and posts a delayed
 * runnable 10 seconds out; every click path removes that runnable before doing anything else.
 * Commit dismisses the dialog, notifies the response listener, then asks FeedbackScreenshotManager
 * for a screenshot and chains an image upload into a feedback request. More details instead stores
 * the report in the shared common data and opens a UGCMoreDetailsDialog. buildReportInfo is the
 * single place where the selection, location, route nodes and route mode become a UGCReportInfo.
 */
package com.meituan.sankuai.mtnavisdk.feedback.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.meituan.sankuai.mtnavisdk.ILifeCycleProxy;
import com.meituan.sankuai.mtnavisdk.base.BaseDialog;
import com.meituan.sankuai.mtnavisdk.feedback.adapter.ReportErrorAdapter;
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
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UGCDetailErrorDialog extends BaseDialog {

    /**
     * Used as the suffix of the "mtnavi_" log tag on every Statistic line written by the upload
     * callbacks.
     */
    private static final String logTag = UGCDetailErrorDialog.class.getSimpleName();

    /**
     * Only the seven-argument constructor assigns this, and both the screenshot upload and the
     * UGCMoreDetailsDialog opened by the more-details button read it.
     */
    private Context context;

    /**
     * Called on commit and, through the more-details dialog, on confirm; it is set only through
     * setResponseListener.
     */
    private OnResponseListener responseListener;

    /**
     * When non-null, its coordinates become the issue's selectLatlng in buildReportInfo;
     * setLocation must run before a report is built for that to happen.
     */
    private NaviLocation location;

    private View rootView;
    private ImageView closeIcon;
    private TextView titleView;
    private ImageView titleIcon;
    private TextView selectTitleView;
    private TextView unselectHint;
    private LinearLayout errorSelectLayout;
    private RecyclerView errorRecyclerView;
    private LinearLayout detailInputLayout;
    private FrameLayout detailInputBg;
    private MultifunctionLinearLayout moreDetailsButton;
    private TextView moreDetailsTitle;
    private MultifunctionLinearLayout commitButton;
    private TextView commitTitle;
    private MultifunctionLinearLayout cancelButton;
    private MultifunctionLinearLayout closeButton;

    private NaviRouteMode routeMode;
    /**
     * Shared with the list adapter: item clicks flip the selected flags on these same objects, and
     * the whole list is also copied into the report as issueDetails.
     */
    private List<UGCCategoryDTO.SecondCategory> secondCategories;
    private String parentIssueType;
    private String parentIssueName;

    /**
     * The one category currently marked selected, or null when nothing is selected, in which case
     * reports fall back to the parent issue's name and type.
     */
    private UGCCategoryDTO.SecondCategory selectedCategory;

    /**
     * True once the pending auto-dismiss runnable has been removed, so cancelAutoDismiss removes
     * it at most once per schedule.
     */
    private volatile boolean timerCancelled = false;
    private volatile boolean committed = false;

    /**
     * Re-applies the day or night background, text colours, button styles and close-icon bitmap.
     * It dereferences the bound views, so it can only run after initViews; initViews calls it last
     * with the current night-mode flag.
     */
    @Override
    public void setDayNightMode(boolean isDayNightMode) {
        super.setDayNightMode(isDayNightMode);
        MNStyleManager.setBackgroundDrawableRes(rootView, ResourceProxy.DrawableXml.mtnv_mt_top_roundcorner_white_21);

        MNStyleManager.setTextColorRes(selectTitleView, ResourceProxy.ColorId.mtnv_ugc_main_text);

        moreDetailsButton.setDayAndNightModel(isDayNightMode);
        MNStyleManager.setTextColorRes(moreDetailsTitle, ResourceProxy.ColorId.mtnv_ugc_main_text);

        commitButton.setDayAndNightModel(isDayNightMode);

        closeButton.setDayAndNightModel(isDayNightMode);
        closeIcon.setImageBitmap(MNStyleManager.getBitmap("mtnv_dialog_close"));
    }

    public UGCDetailErrorDialog(@NonNull Context context, @NonNull ILifeCycleProxy lifecycleProxy) {
        super(context, lifecycleProxy);
    }

    /**
     * The only constructor that stores the route mode, the category list, the parent issue and the
     * context, all of which buildReportInfo and the list setup rely on.
     */
    public UGCDetailErrorDialog(@NonNull Context context, int themeResId, NaviRouteMode routeMode, List<UGCCategoryDTO.SecondCategory> secondCategories, String parentIssueType, String parentIssueName, @NonNull ILifeCycleProxy lifecycleProxy) {
        super(context, themeResId, lifecycleProxy);
        this.routeMode = routeMode;
        this.secondCategories = secondCategories;
        this.parentIssueType = parentIssueType;
        this.parentIssueName = parentIssueName;
        this.context = context;
    }

    public UGCDetailErrorDialog(@NonNull Context context, int themeResId, @NonNull ILifeCycleProxy lifecycleProxy) {
        super(context, themeResId, lifecycleProxy);
    }

    public UGCDetailErrorDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener, @NonNull ILifeCycleProxy lifecycleProxy) {
        super(context, cancelable, cancelListener, lifecycleProxy);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Decor padding is cleared before the base onCreate so the content view set next is not
        // inset by the window's default padding.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        super.onCreate(savedInstanceState);
        setContentView(ResourceProxy.LayoutId.mtnv_dialog_report_error_detail);

        initViews();
    }

    /**
     * Binds every view first because the helpers called at the end, including setDayNightMode, use
     * these fields directly.
     */
    private void initViews() {
        rootView = findViewById(ResourceProxy.ViewId.mtnv_ll_ugc_detail_root);
        closeButton = findViewById(ResourceProxy.ViewId.mtnv_btn_dialog_close);
        closeIcon = closeButton.findViewById(ResourceProxy.ViewId.mtnv_img_dialog_close_icon);
        titleView = findViewById(ResourceProxy.ViewId.mtnv_tv_ugc_title);
        selectTitleView = findViewById(ResourceProxy.ViewId.mtnv_ugc_detail_select_title);
        errorSelectLayout = findViewById(ResourceProxy.ViewId.mtnv_ll_report_error_select);
        errorRecyclerView = findViewById(ResourceProxy.ViewId.mtnv_rv_report_select_error);
        moreDetailsButton = findViewById(ResourceProxy.ViewId.mtnv_btn_ugc_more_details);
        moreDetailsTitle = findViewById(ResourceProxy.ViewId.mtnv_tv_ugc_more_details_title);
        commitButton = findViewById(ResourceProxy.ViewId.mtnv_btn_ugc_commit);
        commitTitle = findViewById(ResourceProxy.ViewId.mtnv_tv_ugc_commit_title);

        titleIcon = findViewById(ResourceProxy.ViewId.mtnv_iv_ugc_title_icon);
        unselectHint = findViewById(ResourceProxy.ViewId.mtnv_tv_unselect_hint);
        detailInputLayout = findViewById(ResourceProxy.ViewId.mtnv_ll_detail_input);
        detailInputBg = findViewById(ResourceProxy.ViewId.mtnv_ugc_detail_input_bg);
        cancelButton = findViewById(ResourceProxy.ViewId.mtnv_btn_ugc_cancel);

        hideOptionalViews();
        setupErrorList();
        bindClickListeners();

        // Starts the inactivity timer only once rootView exists, since the runnable is posted on
        // that view.
        scheduleAutoDismiss();

        setDayNightMode(MNStyleManager.isNightMode());
    }

    /**
     * These views belong to the shared layout but are not used by this dialog, so they are removed
     * from layout with GONE rather than just hidden.
     */
    private void hideOptionalViews() {
        titleIcon.setVisibility(View.GONE);
        unselectHint.setVisibility(View.GONE);
        detailInputLayout.setVisibility(View.GONE);
        detailInputBg.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
    }

    private void setupErrorList() {
        titleView.setTextColor(getColor(ResourceProxy.ColorId.mtnv_ugc_main_text));
        errorSelectLayout.setVisibility(View.VISIBLE);
        errorRecyclerView.setHasFixedSize(true);

        // Two columns laid out vertically; item heights may differ per column.
        errorRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        final ReportErrorAdapter adapter = new ReportErrorAdapter(getContext(), secondCategories);
        adapter.setOnItemClickListener(new ReportErrorAdapter.OnItemClickListener<UGCCategoryDTO.SecondCategory>() {

            @Override
            public void onItemClick(UGCCategoryDTO.SecondCategory item, int position) {
                // Any selection counts as user activity, so the pending auto-dismiss is removed
                // before the selection changes.
                cancelAutoDismiss();

                // The previous state is read before the loop clears every flag, otherwise toggling
                // could not tell a second tap from a first. Example: tapping an already selected
                // item leaves all flags false and selectedCategory null; tapping another item
                // leaves only that item selected.
                boolean isSelected = item.selected;
                // Null entries are skipped so a sparse list does not throw here.
                for (UGCCategoryDTO.SecondCategory category : secondCategories) {
                    if (category != null) {
                        category.selected = false;
                    }
                }
                item.selected = !isSelected;
                selectedCategory = item.selected ? item : null;
                // A full refresh is needed because clearing the flags can change any row, not just
                // the tapped one.
                adapter.notifyDataSetChanged();
            }
        });

        RecyclerViewProxy.setAdapter(errorRecyclerView, adapter);
    }

    /**
     * Each button handler removes the auto-dismiss runnable first, so the timer cannot fire while
     * a handler is still working.
     */
    private void bindClickListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelAutoDismiss();
                dismiss();
            }
        });

        moreDetailsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The current dialog is dismissed before the next one is shown, so only one
                // feedback sheet is on screen at a time.
                cancelAutoDismiss();
                dismiss();

                // The report is built from the selection as it stands now and placed in the shared
                // common data before the more-details dialog is created.
                UGCReportInfo ugcReportInfo = buildReportInfo();
                Navigator.getInstance().getCommonDataEditor().setUgcReportInfo(ugcReportInfo);
                UGCMoreDetailsDialog dialog = new UGCMoreDetailsDialog(context, ResourceProxy.Styles.MapLibDialog, lifeCycleProxy);
                // The listener is built with the current response listener; onConfirmed reads that
                // copy and skips the callback when it is null, while onDismissed does nothing.
                dialog.setListener(new UGCMoreDetailsDialog.UGCListener(responseListener) {

                    @Override
                    public void onDismissed() {
                    }

                    @Override
                    public void onConfirmed(Dialog dialog) {
                        OnResponseListener currentListener = this.responseListener;
                        if (currentListener != null) {
                            currentListener.onResponse();
                        }
                    }

                    // Returning false lets the more-details dialog close after confirming.
                    @Override
                    public boolean shouldKeepOpen() {
                        return false;
                    }
                });
                dialog.show();
            }
        });

        commitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelAutoDismiss();
                // Marks the dialog as committed before dismiss runs.
                committed = true;
                dismiss();
                // The caller is notified straight away, before any screenshot or network work has
                // started, so it does not wait for the upload.
                responseListener.onResponse();
                // Runs after dismiss, so the screenshot is requested once the dismiss call has
                // been made.
                captureScreenshotAndUpload();
            }
        });

        rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });
    }

    @Override
    public void show() {
        // Any Throwable thrown by the base show is caught and ignored, so calling show never
        // throws.
        try {
            super.show();
        } catch (Throwable e) {
        }
    }

    /**
     * Posts the runnable to run after 10000 ms, which is 10 seconds, and resets the cancelled flag
     * so the next cancelAutoDismiss will remove it again.
     */
    private void scheduleAutoDismiss() {
        rootView.postDelayed(dismissRunnable, 10000);
        timerCancelled = false;
    }

    /**
     * Reads colours through MNStyleManager so they follow the day or night palette instead of a
     * fixed resource lookup.
     */
    private int getColor(int resId) {
        return MNStyleManager.getColor(resId);
    }

    /**
     * Sent as the "key" parameter on every feedback request.
     */
    private static final String FEEDBACK_APPID = "YOUR_FEEDBACK_KEY";

    /**
     * Registration happens on a TaskDispatcher task, and the work continues in whatever thread
     * FeedbackScreenshotManager uses to deliver the bytes.
     */
    private void captureScreenshotAndUpload() {
        TaskDispatcher.createTask().execute(new Runnable() {
            @Override
            public void run() {
                FeedbackScreenshotManager.getInstance().addListener(new FeedbackScreenshotManager.OnGetScreenshotListener() {

                    @Override
                    public void onScreenshotReceived(byte[] byteArray) {
                        // No screenshot means no image upload: feedback goes out with an empty
                        // image URL and no picture bytes.
                        if (byteArray == null) {
                            uploadFeedback("", null);
                        } else {
                            // When the image upload fails, the feedback is still sent, with an
                            // empty URL but with the bytes kept on the stored report.
                            FeedbackScreenshotManager.uploadScreenshot(context, byteArray, new FeedbackScreenshotManager.OnUploadFinishListener() {
                                @Override
                                public void onSuccess(String imgUrl) {
                                    uploadFeedback(imgUrl, byteArray);
                                }

                                @Override
                                public void onFailure() {
                                    uploadFeedback("", byteArray);
                                }
                            });
                        }
                        // The listener removes itself after its first callback, so a later
                        // screenshot does not send a second report. Removal happens as soon as the
                        // image upload starts, not when it finishes.
                        FeedbackScreenshotManager.getInstance().removeListener(this);
                    }
                });
            }
        });
    }

    /**
     * Rebuilds the report at send time, so it reflects the selection and route nodes as they are
     * when the screenshot arrives, not when commit was tapped.
     */
    private void uploadFeedback(String image, byte[] byteArray) {
        UGCReportInfo ugcReportInfo = buildReportInfo();

        // Always a one-element array, even without an image: an empty image gives a JSON array
        // holding one empty string.
        String[] imgList = new String[]{image};
        ugcReportInfo.uploadedPicture = byteArray;

        InfoProvider infoProvider = Navigator.getInstance().getInfoProvider();
        Map<String, String> attrs = new HashMap<>();
        // Treats both null and empty as a failed image upload and reports the metric with status
        // "0" and value 0.0, otherwise status "1" and 1.0.
        if (image == null || image.isEmpty()) {
            attrs.put("status", "0");
            NaviRaptor.getInstance().reportFloat("mt_navi_ugc_info_image_upload", 0.0F, attrs, "");

            Statistic.ofString("UGC Detail upload img: ", "fail").logWithLevel("mtnavi_" + logTag, 1);
        } else {
            attrs.put("status", "1");
            NaviRaptor.getInstance().reportFloat("mt_navi_ugc_info_image_upload", 1.0F, attrs, "");

            Statistic.ofString("UGC Detail upload img: ", "success").logWithLevel("mtnavi_" + logTag, 1);
        }

        // Every nested model is serialised to a JSON string because the request body is a flat
        // string-to-string map.
        Map<String, String> params = new HashMap<>();
        params.put("travelType", ugcReportInfo.travelType);
        params.put("issueType", ugcReportInfo.issueType);
        params.put("errorType", ugcReportInfo.issueName);
        params.put("issueDetails", GsonUtil.toJson(ugcReportInfo.issueDetailsModel));
        params.put("naviInfo", GsonUtil.toJson(ugcReportInfo.naviInfoModel));
        params.put("userInfo", GsonUtil.toJson(ugcReportInfo.userInfoModel));
        params.put("appInfo", GsonUtil.toJson(ugcReportInfo.appInfoModel));
        params.put("startInfo", GsonUtil.toJson(ugcReportInfo.startLocationInfoModel));
        params.put("endInfo", GsonUtil.toJson(ugcReportInfo.endLocationInfoModel));
        params.put("imgList", GsonUtil.toJson(imgList));
        params.put("key", FEEDBACK_APPID);
        // The app id comes from the InfoProvider as a number and is turned into a string here.
        params.put("appid", String.valueOf(infoProvider.getAppId()));
        params.put("versionName", infoProvider.getAppVersion());
        Call<FeedbackResultDTO> call = RetrofitFeedbackService.getInstance().createFeedbackApi().naviFeedBack(params);
        // When no call is created, nothing is sent and no upload metric is reported, but the
        // report is still stored below.
        if (call != null) {
            // Both callbacks only log and report metrics; nothing is retried and neither the
            // dialog nor the listener is told of the result.
            RetrofitProxy.enqueue(call, new CallbackProxy<FeedbackResultDTO>() {

                @Override
                public void onFailure(Call<FeedbackResultDTO> call, Throwable t) {
                    Map<String, String> attrs = new HashMap<>();
                    attrs.put("status", "0");
                    NaviRaptor.getInstance().reportFloat("mt_navi_ugc_info_upload", 0.0F, attrs, "");

                    Statistic.ofString("UGC Detail upload: ", "failure").logWithLevel("mtnavi_" + logTag, 1);
                }

                @Override
                public void onResponse(Call<FeedbackResultDTO> call, Response<FeedbackResultDTO> response) {
                    Map<String, String> attrs = new HashMap<>();
                    // Outcomes are told apart by message: "fail with 0" for no response, "fail
                    // with 1" for an empty body, "fail with 2" for a body whose status is not 200,
                    // and "success" only for status 200.
                    if (response == null) {
                        attrs.put("status", "0");
                        NaviRaptor.getInstance().reportFloat("mt_navi_ugc_info_upload", 0.0F, attrs, "");

                        Statistic.ofString("UGC Detail upload: ", "fail with 0").logWithLevel("mtnavi_" + logTag, 1);
                    } else {
                        FeedbackResultDTO result = response.body();
                        if (result == null) {
                            attrs.put("status", "0");
                            NaviRaptor.getInstance().reportFloat("mt_navi_ugc_info_upload", 0.0F, attrs, "");

                            Statistic.ofString("UGC Detail upload: ", "fail with 1").logWithLevel("mtnavi_" + logTag, 1);

                        } else if (result.status == 200) {
                            attrs.put("status", "1");
                            NaviRaptor.getInstance().reportFloat("mt_navi_ugc_info_upload", 1.0F, attrs, "");

                            Statistic.ofString("UGC Detail upload: ", "success").logWithLevel("mtnavi_" + logTag, 1);
                        } else {
                            attrs.put("status", "0");
                            NaviRaptor.getInstance().reportFloat("mt_navi_ugc_info_upload", 0.0F, attrs, "");

                            Statistic.ofString("UGC Detail upload: ", "fail with 2").logWithLevel("mtnavi_" + logTag, 1);
                        }
                    }

                }
            });
        }

        // Runs right after enqueue, so the report with picture bytes is stored before the
        // request's outcome is known.
        Navigator.getInstance().getCommonDataEditor().setUgcReportInfo(ugcReportInfo);
    }

    public void setLocation(NaviLocation naviLocation) {
        location = naviLocation;
    }

    /**
     * Guarded by the flag so repeated clicks remove the runnable only once; scheduleAutoDismiss
     * clears the flag again.
     */
    private void cancelAutoDismiss() {
        if (!timerCancelled) {
            rootView.removeCallbacks(dismissRunnable);
            timerCancelled = true;
        }
    }

    /**
     * Builds a new report on each call and does not change dialog state. routeMode must be
     * non-null, because switching on a null enum throws a NullPointerException.
     */
    private UGCReportInfo buildReportInfo() {
        UGCReportInfo ugcReportInfo = new UGCReportInfo();

        ugcReportInfo.issueDetails = secondCategories;
        ugcReportInfo.parentIssueName = parentIssueName;
        ugcReportInfo.parentIssueType = parentIssueType;
        // The parent issue is the default; a selected category overrides both name and type below.
        ugcReportInfo.issueName = ugcReportInfo.parentIssueName;
        ugcReportInfo.issueType = ugcReportInfo.parentIssueType;
        if (selectedCategory != null) {
            ugcReportInfo.issueName = selectedCategory.name;
            ugcReportInfo.issueType = selectedCategory.issueType;
        }

        IssueDetailsModel issueDetailsModel = new IssueDetailsModel();
        issueDetailsModel.detail = "";
        if (location != null) {
            // Longitude comes first: longitude 116.3 and latitude 39.9 give "116.3,39.9". With no
            // location set, selectLatlng is not assigned here.
            issueDetailsModel.selectLatlng = location.longitude + "," + location.latitude;
        }
        ugcReportInfo.issueDetailsModel = issueDetailsModel;

        NaviInfoModel naviInfoModel = new NaviInfoModel();
        naviInfoModel.sessionId = Navigator.getInstance().getNaviSessionId();
        ugcReportInfo.naviInfoModel = naviInfoModel;

        UserInfoModel userInfoModel = new UserInfoModel();
        userInfoModel.uuid = DeviceInfoUtil.getUuid(getContext());
        ugcReportInfo.userInfoModel = userInfoModel;

        AppInfoModel appInfoModel = new AppInfoModel();
        appInfoModel.osVersion = DeviceUtils.getOsVersion();
        appInfoModel.branch = DeviceUtils.getBrand();
        // A fixed literal, not read from the package info the way packageName is.
        appInfoModel.appVersion = "5.7.200.1.4";
        appInfoModel.packageName = getContext().getPackageName();
        ugcReportInfo.appInfoModel = appInfoModel;

        // The start and end entries come from the current and next route nodes. A node that is
        // missing, or has no LatLng, leaves its entry without a name or coordinates, and the same
        // longitude-first format is used.
        ICommonData commonData = Navigator.getInstance().getCommonData();
        NaviPoint currentPoint = commonData.getCurrentRouteNode();
        LocationInfoModel startLocationInfoModel = new LocationInfoModel();
        if (currentPoint != null) {
            LatLng latLng = currentPoint.getLatLng();
            if (latLng != null) {
                startLocationInfoModel.name = currentPoint.getPointName();
                startLocationInfoModel.latLng = latLng.longitude + "," + latLng.latitude;
            }
        }
        ugcReportInfo.startLocationInfoModel = startLocationInfoModel;

        NaviPoint nextPoint = commonData.getNextRouteNode();
        LocationInfoModel endLocationInfoModel = new LocationInfoModel();
        if (nextPoint != null) {
            LatLng latLng = nextPoint.getLatLng();
            if (latLng != null) {
                endLocationInfoModel.name = nextPoint.getPointName();
                endLocationInfoModel.latLng = latLng.longitude + "," + latLng.latitude;
            }
        }
        ugcReportInfo.endLocationInfoModel = endLocationInfoModel;

        // Driving maps to "1" and walking to "4"; riding uses whatever mapTravelType returns for
        // the current drive status. Any other mode leaves travelType unassigned here.
        switch (routeMode) {
            case Driving:
                ugcReportInfo.travelType = String.valueOf(1);
                break;
            case Walking:
                ugcReportInfo.travelType = String.valueOf(4);
                break;
            case Riding:
                ugcReportInfo.travelType = String.valueOf(UGCSelectErrorDialog.mapTravelType(commonData.getDriveStatus()));
                break;
            default:
                break;
        }

        return ugcReportInfo;
    }

    /**
     * Must be set before commit, since the commit handler calls it without checking for null.
     */
    public void setResponseListener(OnResponseListener responseListener) {
        this.responseListener = responseListener;
    }
}
