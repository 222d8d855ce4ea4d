/*
 * Collects how long each step of the first rendered frame takes. Most record methods take a start
 * timestamp and store the time elapsed up to the call. computeTotalConsumeTime measures the whole
 * span from the onResume start. attachToMessage puts the bean into a Message Bundle with a send
 * timestamp, so it can move between threads as a Parcelable; writeToParcel and both readers must
 * keep the same field order. reportRecord turns the data into one line through buildRecordString
 * and passes it to MapReport, and it reports nothing when no total time was computed.
 */
package com.sankuai.meituan.mapsdk.core.render.egl;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;

import com.sankuai.meituan.mapsdk.core.MapViewImpl;
import com.sankuai.meituan.mapsdk.mapcore.report.MapReport;
import com.sankuai.meituan.mapsdk.mapcore.utils.LogUtil;
import com.sankuai.meituan.mapsdk.maps.model.Platform;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录首帧渲染各环节耗时数据的bean
 *
 */
public final class RecordFirstRenderTimeBean implements Parcelable {

    /**
     * Bundle key for the time attachToMessage stores when it packs the bean, so the receiver can
     * work out how long the thread switch took.
     */
    public static final String SWITCH_THREADS_START_TIME_TAG = "switch_threads_start_time_tag";
    public static final String RECORD_FIRST_FRAME_TIME_TAG = "record_first_frame_time_tag";
    /**
     * reportRecord flags a report as a code log only when the total exceeds this many
     * milliseconds; for example 130 ms sets the flag and 125 ms does not.
     */
    public static final float SLOW_RENDER_THRESHOLD = 125.0f;

    public static final Parcelable.Creator<RecordFirstRenderTimeBean> CREATOR = new Parcelable.Creator<RecordFirstRenderTimeBean>() {
        @Override
        public RecordFirstRenderTimeBean createFromParcel(Parcel parcel) {
            return new RecordFirstRenderTimeBean(parcel);
        }

        @Override
        public RecordFirstRenderTimeBean[] newArray(int i) {
            return new RecordFirstRenderTimeBean[i];
        }
    };

    /**
     * Absolute timestamp in ms. The int duration fields below use -1 to mean "never recorded".
     */
    public long onResumeStartTime = -1;//onResume的开始时间
    public int eglCreateSurfaceTime = -1;//创建Surface的时间
    /**
     * Unlike the int durations, this holds an absolute timestamp; buildRecordString subtracts
     * onResumeStartTime from it.
     */
    public long toChildThreadTime = -1;//switchToChildThread执行的时间
    public int createEglContextTime = -1;//创建egl上下文的时间
    public List<Integer> mapRenderTimes = new ArrayList<>();//地图每一帧的渲染耗时
    public int totalConsumeTime = -1;//整个渲染耗时
    public List<Integer> eglSwapTimes = new ArrayList<>();//egl每一帧的渲染耗时
    public int toMainThreadTime = -1;//首帧渲染完成之后，发消息到主线程的时间
    public int frameInvalidCount = 0;
    /**
     * Created in both constructors, so addEglSwapErrorCode does not meet a null list on a
     * constructed bean.
     */
    public List<Integer> eglSwapErrorCodes;
    public boolean switchBackground;

    public RecordFirstRenderTimeBean(boolean switchBackground) {
        this.switchBackground = switchBackground;
        eglSwapErrorCodes = new ArrayList<>();
    }

    /**
     * Zero and negative values are ignored and -1 is kept, which also stops
     * computeTotalConsumeTime and the toChildThread entry from using a bad start.
     */
    public void setOnResumeStartTime(long timeMills) {
        if (timeMills <= 0) {
            return;
        }
        onResumeStartTime = timeMills;
    }

    /**
     * Takes the start timestamp and stores the time elapsed since then; a start of 1000 with a
     * current time of 1040 stores 40. A start of zero or less keeps -1.
     */
    public void recordEglCreateSurfaceTime(long timeMills) {
        //确保耗时被正确获取
        if (timeMills > 0) {
            eglCreateSurfaceTime = (int) (System.currentTimeMillis() - timeMills);
        }
    }

    /**
     * Adds one duration per call, so the list follows call order; the cast to int truncates
     * durations that exceed the int range.
     */
    public void recordMapRenderTime(long timeMills) {
        if (timeMills > 0) {
            mapRenderTimes.add((int) (System.currentTimeMillis() - timeMills));
        }
    }

    /**
     * Stored with no check, so a negative value goes into the report unchanged.
     */
    public void setToMainThreadTime(int milliseconds) {
        toMainThreadTime = milliseconds;
    }

    public void setToChildThreadTime(long milliseconds) {
        toChildThreadTime = milliseconds;
    }

    /**
     * Must run after setOnResumeStartTime; otherwise totalConsumeTime stays -1, buildRecordString
     * returns null and nothing is reported.
     */
    public void computeTotalConsumeTime() {
        if (onResumeStartTime > 0) {
            totalConsumeTime = (int)(System.currentTimeMillis() - onResumeStartTime);
        }
    }

    public void recordCreateEglContextTime(long timeMills) {
        if (timeMills > 0) {
            createEglContextTime = (int) (System.currentTimeMillis() - timeMills);
        }
    }

    public void recordEglSwapTime(long timeMills) {
        if (timeMills > 0) {
            eglSwapTimes.add((int) (System.currentTimeMillis() - timeMills));
        }
    }

    public void addEglSwapErrorCode(int errorCode) {
        eglSwapErrorCodes.add(errorCode);
    }

    public void incrementFrameInvalidCount() {
        frameInvalidCount++;
    }

    /**
     * Stores the current time next to the bean so the receiving thread can subtract it from its
     * own clock; a null message is ignored.
     */
    public void attachToMessage(Message message) {
        if (message == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putLong(SWITCH_THREADS_START_TIME_TAG, System.currentTimeMillis());
        bundle.putParcelable(RECORD_FIRST_FRAME_TIME_TAG, this);
        message.setData(bundle);
    }

    /**
     * 上报当前的首帧渲染耗时数据
     *
     * @param mapViewImpl
     * @param isSurfaceReuseMode
     */
    public void reportRecord(MapViewImpl mapViewImpl, boolean isSurfaceReuseMode, boolean enableRaptorToReportRenderStatus, Platform platform, String pNAndVersion, int eglSurfaceFailNum) {
        if (mapViewImpl == null) {
            return;
        }

        // A null result means no total time was measured, so onFirstFrameReport is not called and
        // nothing is sent.
        String record = buildRecordString(mapViewImpl, platform, isSurfaceReuseMode, eglSurfaceFailNum);
        if (record == null) {
            return;
        }

        mapViewImpl.onFirstFrameReport();
        boolean isCodeLog = totalConsumeTime > SLOW_RENDER_THRESHOLD;
        Context context = mapViewImpl.getContext();
        // Raptor reporting needs three things: surface reuse mode, the caller's switch turned on,
        // and the bean not flagged as switched to background.
        boolean enableRaptorToReport = isSurfaceReuseMode && enableRaptorToReportRenderStatus && !switchBackground;
        LogUtil.d("RecordFirstFrame -> isRaptor:" + enableRaptorToReport + " , isCodeLog:" + isCodeLog + ", content:" + record);
        MapReport.reportFirstRenderRecord(context, platform, pNAndVersion, record, isCodeLog, enableRaptorToReport, totalConsumeTime);
    }

    /**
     * Builds a comma-separated key=value line, or returns null when totalConsumeTime is not
     * positive. toChildThread is printed only when both timestamps are set, as their difference
     * (5020 - 5000 prints 20). toMainThread is printed only in surface reuse mode, and
     * eglSurfaceFailNum is printed under the key reuseCount.
     */
    private String buildRecordString(MapViewImpl mapViewImpl, Platform platform, boolean isSurfaceReuseMode, int eglSurfaceFailNum) {
        if (mapViewImpl == null || totalConsumeTime <= 0) {
            return null;
        }
        String recordStr = "platform=" + platform + ", renderType=" + mapViewImpl.getRenderType() + ", onResumeStartTime=" + onResumeStartTime + ", totalConsumeTime=" + totalConsumeTime;
        if (toChildThreadTime > 0 && onResumeStartTime > 0) {
            recordStr = recordStr + ", toChildThread=" + (toChildThreadTime - onResumeStartTime);
        }

        recordStr = recordStr + ", eglCreateSurface=" + eglCreateSurfaceTime +
                ", createEglContext=" + createEglContextTime + ", mapRender=" + mapRenderTimes +
                ", eglSwap=" + eglSwapTimes;
        if (isSurfaceReuseMode) {
            recordStr = recordStr + ", toMainThread=" + toMainThreadTime;
        }
        recordStr = recordStr + ", frameInvalidCount=" + frameInvalidCount + ", eglSwapErrorCodes=" + eglSwapErrorCodes;
        recordStr = recordStr + ", isReuseEngineMode=" + isSurfaceReuseMode + ", reuseCount=" + eglSurfaceFailNum + ", isSwitchBackground=" + switchBackground;
        return recordStr;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match readFromParcel and the Parcel constructor field for field; a
        // new field has to go in the same position in all three.
        dest.writeByte(switchBackground ? (byte) 1 : (byte) 0);
        dest.writeInt(this.eglCreateSurfaceTime);
        dest.writeInt(this.createEglContextTime);
        dest.writeList(this.mapRenderTimes);
        dest.writeInt(this.totalConsumeTime);
        dest.writeInt(this.toMainThreadTime);
        dest.writeLong(this.toChildThreadTime);
        dest.writeList(this.eglSwapTimes);
        dest.writeInt(this.frameInvalidCount);
        dest.writeList(eglSwapErrorCodes);
        dest.writeLong(this.onResumeStartTime);
    }

    /**
     * Overwrites every field from the parcel in writeToParcel's order, using new lists so any
     * earlier contents are dropped.
     */
    public void readFromParcel(Parcel in) {
        this.switchBackground = in.readByte() != 0;
        this.eglCreateSurfaceTime = in.readInt();
        this.createEglContextTime = in.readInt();
        this.mapRenderTimes = new ArrayList<>();
        in.readList(mapRenderTimes, Integer.class.getClassLoader());
        this.totalConsumeTime = in.readInt();
        this.toMainThreadTime = in.readInt();
        this.toChildThreadTime = in.readLong();
        this.eglSwapTimes = new ArrayList<>();
        in.readList(eglSwapTimes, Integer.class.getClassLoader());
        this.frameInvalidCount = in.readInt();
        this.eglSwapErrorCodes = new ArrayList<>();
        in.readList(eglSwapErrorCodes, Integer.class.getClassLoader());
        this.onResumeStartTime = in.readLong();
    }

    /**
     * Reads in the same order as readFromParcel; CREATOR uses it to rebuild beans.
     */
    public RecordFirstRenderTimeBean(Parcel in) {
        this.switchBackground = in.readByte() != 0;
        this.eglCreateSurfaceTime = in.readInt();
        this.createEglContextTime = in.readInt();
        this.mapRenderTimes = new ArrayList<>();
        in.readList(mapRenderTimes, Integer.class.getClassLoader());
        this.totalConsumeTime = in.readInt();
        this.toMainThreadTime = in.readInt();
        this.toChildThreadTime = in.readLong();
        this.eglSwapTimes = new ArrayList<>();
        in.readList(eglSwapTimes, Integer.class.getClassLoader());
        this.frameInvalidCount = in.readInt();
        this.eglSwapErrorCodes = new ArrayList<>();
        in.readList(eglSwapErrorCodes, Integer.class.getClassLoader());
        this.onResumeStartTime = in.readLong();
    }
}
