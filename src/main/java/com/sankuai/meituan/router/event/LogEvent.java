/*
 * Carries the outcome of one route launch so it can be logged and passed inside an Intent.
 * ReportEventManager creates it and sets routeResult and errorCode. It then either hands the event
 * to LogCollector or stores it as the "log_event" extra, to be completed later through setError.
 * Parcelable support lets it travel in an Intent: CREATOR and the Parcel constructor read fields
 * in the order writeToParcel writes them.
 */
package com.sankuai.meituan.router.event;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 路由启动过程的中间结果事件
 */
public class LogEvent implements Parcelable {

    public static final Creator<LogEvent> CREATOR = new Creator<LogEvent>() {
        @Override
        public LogEvent createFromParcel(Parcel source) {
            return new LogEvent(source);
        }

        @Override
        public LogEvent[] newArray(int size) {
            return new LogEvent[size];
        }
    };

    /**
     * Values for routeResult.
     */
    public static final int ROUTE_SUCCESS = 1;
    public static final int ROUTE_FAILED = 0;
    /**
     * Values for errorCode; ERROR_NONE also matches the default of an unset int.
     */
    public static final int ERROR_NONE = 0;
    public static final int ROUTE_REASON_START_ERROR = 1;
    public static final int ROUTE_REASON_SET = 2;
    public static final int ROUTE_REASON_EMPTY = 3;
    public static final int ROUTE_DOWNGRADED = 4;

    // 起始页面
    public String originActivity;
    public String originUri;

    // intent对应的目标实现源
    public String targetSrcActivity;
    public String targetSrcUri;

    // 最终路由的目标页面
    public String targetFinalActivity;
    public String targetFinalUri;

    // 错误码
    public int errorCode;
    // 路由结果（1:成功 0:失败）
    public int routeResult;
    /**
     * Free-text reason; setError appends to it, separated by semicolons.
     */
    public String routeReason;
    /**
     * JSON text of the matched configuration details, filled only when a route hit a
     * configuration.
     */
    public String downgrade;

    public LogEvent() {
    }

    /**
     * Always sets errorCode, but changes the reason only for a non-empty message. For example, an
     * existing reason "a" plus the message "b" becomes "a;b", and an empty reason simply becomes
     * "b".
     */
    public void setError(int code, String message) {
        errorCode = code;
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (TextUtils.isEmpty(routeReason)) {
            routeReason = message;
        } else {
            StringBuilder sb = new StringBuilder(routeReason);
            sb.append(";").append(message);
            routeReason = sb.toString();
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Empty strings are skipped, but routeResult, errorCode and downgrade always print; when
        // originActivity is empty the text starts with a semicolon.
        if (!TextUtils.isEmpty(originActivity)) {
            sb.append("originActivity:").append(originActivity);
        }
        if (!TextUtils.isEmpty(originUri)) {
            sb.append(";\noriginUri:").append(originUri);
        }

        if (!TextUtils.isEmpty(targetSrcActivity)) {
            sb.append(";\ntargetSrcActivity:").append(targetSrcActivity);
        }

        if (!TextUtils.isEmpty(targetSrcUri)) {
            sb.append(";\ntargetSrcUri:").append(targetSrcUri);
        }

        if (!TextUtils.isEmpty(targetFinalActivity)) {
            sb.append(";\ntargetFinalActivity:").append(targetFinalActivity);
        }

        if (!TextUtils.isEmpty(targetFinalUri)) {
            sb.append(";\ntargetFinalUri:").append(targetFinalUri);
        }

        sb.append(";\nrouteResult:").append(routeResult);

        if (!TextUtils.isEmpty(routeReason)) {
            sb.append(";\nrouteReason:").append(routeReason);
        }

        sb.append(";\nerrorCode:").append(errorCode);
        sb.append(";\ndowngrade:").append(downgrade);
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel values are read back by position, so this order must match the Parcel constructor
        // exactly.
        dest.writeString(this.originActivity);
        dest.writeString(this.originUri);
        dest.writeString(this.targetSrcActivity);
        dest.writeString(this.targetSrcUri);
        dest.writeString(this.targetFinalActivity);
        dest.writeString(this.targetFinalUri);
        dest.writeInt(this.routeResult);
        dest.writeString(this.routeReason);
        dest.writeString(this.downgrade);
    }

    /**
     * Used by CREATOR when the "log_event" extra is read back from an Intent.
     */
    protected LogEvent(Parcel in) {
        this.originActivity = in.readString();
        this.originUri = in.readString();
        this.targetSrcActivity = in.readString();
        this.targetSrcUri = in.readString();
        this.targetFinalActivity = in.readString();
        this.targetFinalUri = in.readString();
        this.routeResult = in.readInt();
        this.routeReason = in.readString();
        this.downgrade = in.readString();
    }
}
