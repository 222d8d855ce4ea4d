/*
 * Holds the per-session configuration of the chat UI and passes it between components as a
 * Parcelable. Callers obtain it through from(), which returns the instance held by the context's
 * SessionContext or a fresh default one, and then adjust it with setters. Message-type switches
 * live in msgSwitchFlags, one bit-mask int per entry of MESSAGE_TYPES: updateMsgSwitch sets or
 * clears a bit, and filterSwitchTypes lists the types that have a bit set. writeToParcel and the
 * Parcel constructor must keep the same field order, and copy() relies on that pair to clone an
 * instance.
 */
package com.sankuai.xm.imui.session.entity;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.base.util.JavaFileUtils;
import com.sankuai.xm.base.util.TextUtils;
import com.sankuai.xm.im.utils.MessageUtils;
import com.sankuai.xm.imui.common.util.IMKitMessageUtils;
import com.sankuai.xm.imui.session.SessionContext;
import com.sankuai.xm.imui.session.widget.MessageListWidget;

import java.util.Arrays;

public class SessionParams implements Parcelable {
    /**
     * Prefix for keys reserved for the SDK inside the extra Bundle, as in PATH_SAVE_DIR_KEY.
     */
    private static final String SDK_KEY_PREFIX = "__xm_sdk_";
    private static final int FLAG_ONE = 1;
    private static final int FLAG_TWO = 2;

    public static final String PATH_SAVE_DIR_KEY = SDK_KEY_PREFIX + "path_save_dir";

    /**
     * Sample values for the algorithm argument of setTextFold, stored as foldThreshold.
     */
    public static final float FRACTION_NONE = 0f;
    public static final float FRACTION_HALF = .5f;
    public static final float FRACTION_FULL = 1f;

    /**
     * Bit masks for one int of msgSwitchFlags: MSG_FLAG_FIRST is 1, MSG_FLAG_SECOND is 2 and
     * MSG_FLAG_THIRD is 2 << 1 = 4, so each flag uses its own bit.
     */
    public static final int MSG_FLAG_FIRST = FLAG_ONE;
    public static final int MSG_FLAG_SECOND = FLAG_TWO;
    public static final int MSG_FLAG_THIRD = FLAG_TWO << 1;
    /**
     * Aliases with the same bit values, referenced by the msgSwitchFlags docs.
     */
    public static final int SWITCH_FLAG_FIRST = MSG_FLAG_FIRST;
    public static final int SWITCH_FLAG_SECOND = MSG_FLAG_SECOND;
    public static final int SWITCH_FLAG_THIRD = MSG_FLAG_THIRD;

    /**
     * 是否显示已读未读，true: 启用，false：禁用
     */
    private boolean enableMsgReadStatus = true;
    /**
     * 是否显示对方的在线和输入状态, true: 启用，false：禁用
     */
    private boolean showOppositeStatus = true;
    /**
     * 最新消息查询方式：{@link HistoryMsgQueryParam#QUERY_TYPE_LATEST} 或 {@link HistoryMsgQueryParam#QUERY_TYPE_RANGE}
     */
    private int msgQueryType = HistoryMsgQueryParam.QUERY_TYPE_LATEST;
    /**
     * 历史及最新消息查询范围起始时间戳
     */
    private long msgStartStamp;
    /**
     * 历史及最新消息查询范围结束时间戳
     */
    private long msgEndStamp;
    /**
     * 撤回消息时间限制，单位毫秒
     */
    private long cancelTimeSlot = 10 * 60 * 1000;
    /**
     * 是否允许管理员撤回成员消息
     */
    private boolean enableMsgAdminCancel = false;
    /**
     * 管理员可以撤回消息时间限制，单位毫秒
     */
    private long adminCancelTimeSlot = 7 * 24 * 60 * 60 * 1000;
    /**
     * 最长录音时间限制
     */
    private int maxRecordDuration = 0;
    /**
     * 是否启用消息重发，true: 启用，false：禁用
     */
    private boolean enableSendRetry = false;
    /**
     * 支持的消息类型
     */
    private int[] supportMsgTypeArr = new int[0];
    /**
     * 消息列表未读标识的显示规则，按位设置
     */
    private int unreadWidgetOp = 4;
    /**
     * session 初始化时是否自动从云端拉取一页消息
     */
    private boolean autoQueryRemoteHistoryMsg = true;
    /**
     * 是否保存输入框草稿消息
     */
    private boolean inputDraftEnable = true;
    /**
     * session 需要使用的注解标识
     */
    private int uiAnnotationIdentify = -1;
    /**
     * session 消息长按后出现的弹出框中，"保存"功能支持的消息类型
     */
    private int[] saveMenuSupportMsgTypeArr = new int[0];
    /**
     * session 需要使用表情包的ID，传入表情包ID数组
     */
    private String[] emotionPackageIds;
    /**
     * session 需要填充的 widget 类名
     */
    private String[] customWidgets;
    /**
     * 消息类型开关标志位，按 {@link #MESSAGE_TYPES} 的下标存放
     * {@link #SWITCH_FLAG_FIRST}
     * {@link #SWITCH_FLAG_SECOND}
     * {@link #SWITCH_FLAG_THIRD}
     */
    private int[] msgSwitchFlags = new int[MESSAGE_TYPES.length];
    /**
     * 是否启用消息发送检查
     */
    private boolean enableSendCheck = false;
    /**
     * 是否需要折叠长文本
     */
    private boolean foldLongText = false;
    /**
     * 折叠算法
     */
    private float foldThreshold = 0.0f;
    /**
     * 是否支持图片预览和缩放
     */
    private boolean enableImageZoom = true;
    private int layoutMode = 1;
    /**
     * 是否对长消息截取展示
     * true：需要  false：不需要
     */
    private boolean textFoldForTooLong = false;

    /**
     * 全部消息类型
     */
    private static final int[] MESSAGE_TYPES = IMKitMessageUtils.getAllMsgTypes();
    /**
     * Shared empty result of filterSwitchTypes; the same instance is returned every time, so
     * callers must not write into it.
     */
    private static final int[] EMPTY_INT_ARRAY = new int[0];

    /**
     * Free-form extras carried through the parcel; getSavePath reads PATH_SAVE_DIR_KEY from here.
     */
    private Bundle extraParam = new Bundle();

    /**
     * When the context has no SessionContext, the caller gets a new default instance that is
     * stored nowhere, so edits to it are not seen by other callers.
     */
    @NonNull
    public static SessionParams from(Context context) {
        SessionContext sessionContext = SessionContext.from(context);
        if (sessionContext != null) {
            return sessionContext.getSessionParams();
        }
        return new SessionParams();
    }

    /**
     * Sets (operate true) or clears one flag bit for the given types; an empty or missing list
     * applies to every type in MESSAGE_TYPES. Example: setting flag 2 on a slot holding 1 gives 1
     * | 2 = 3, and clearing flag 1 then gives 3 & ~1 = 2.
     */
    private void updateMsgSwitch(int flag, boolean operate, int... msgType) {
        if (msgType == null || msgType.length == 0) {
            msgType = MESSAGE_TYPES;
        }
        // The array can be null after unparcelling, since createIntArray returns null for a null
        // array written by writeToParcel; it is rebuilt here with every slot at 0.
        if (this.msgSwitchFlags == null || this.msgSwitchFlags.length == 0) {
            this.msgSwitchFlags = new int[MESSAGE_TYPES.length];
        }
        for (int msgType1 : msgType) {
            // The slot index comes from a binary search, which gives a valid position only while
            // MESSAGE_TYPES is sorted ascending; types not found are skipped without error.
            int index  = Arrays.binarySearch(MESSAGE_TYPES, msgType1);
            if (index >= 0) {
                if (operate) {
                    this.msgSwitchFlags[index] = this.msgSwitchFlags[index] | flag;
                } else {
                    this.msgSwitchFlags[index] = this.msgSwitchFlags[index] & (~flag);
                }
            }
        }
    }

    /**
     * Returns, in MESSAGE_TYPES order, each type whose slot has the flag bit set, limited to
     * msgType when that is non-null. Example: types {A, B, C} with flags {1, 3, 0} and flag 2 give
     * {B}.
     */
    private int[] filterSwitchTypes(int flag, int[] msgType) {
        if (this.msgSwitchFlags == null || this.msgSwitchFlags.length == 0) {
            return EMPTY_INT_ARRAY;
        }
        int[] msgTypes = MESSAGE_TYPES;
        int[] result = new int[msgTypes.length];
        int index = 0;
        for (int msgType1 : msgTypes) {
            int arrIndex = Arrays.binarySearch(MESSAGE_TYPES, msgType1);
            if (arrIndex < 0) {
                continue;
            }
            if (msgType != null) {
                // Membership is tested by binary search, so msgType must be sorted ascending for
                // its entries to be found.
                int i = Arrays.binarySearch(msgType, msgType1);
                if (i < 0) {
                    continue;
                }
            }
            if ((this.msgSwitchFlags[arrIndex] & flag) != 0) {
                result[index] = msgType1;
                index++;
            }
        }

        // Trims the oversized buffer to the number of matches, or returns the shared empty array
        // when none matched.
        return index == 0 ? EMPTY_INT_ARRAY : Arrays.copyOf(result, index);
    }

    /**
     * A null or empty support list means every type is supported, the opposite of
     * isSaveMenuSupported. The binary search needs the array sorted, which updateSupportMsgTypes
     * ensures.
     */
    public boolean isSupportedMsgType(int msgType) {
        return supportMsgTypeArr == null || supportMsgTypeArr.length <= 0 || Arrays.binarySearch(supportMsgTypeArr, msgType) >= 0;
    }

    /**
     * Stores class names rather than Class objects, so the list can be written to a parcel as a
     * string array; an argument that CollectionUtils reports as empty sets the list to null.
     */
    public void setCustomWidgets(Class<? extends MessageListWidget>... customWidgets) {
        if (CollectionUtils.isEmpty(customWidgets)) {
            this.customWidgets = null;
            return;
        }
        this.customWidgets = new String[customWidgets.length];
        int i = 0;
        for (Class<? extends MessageListWidget> clazz : customWidgets) {
            this.customWidgets[i] = clazz.getName();
            i++;
        }
    }

    /**
     * 对长文本进行折叠
     *
     * @param foldLongText 是否需要折叠：
     *                     true 需要折叠 false 不需要折叠
     * @param algorithm    折叠算法，如 {@link #FRACTION_NONE}、{@link #FRACTION_HALF}、{@link #FRACTION_FULL}
     */
    public void setTextFold(boolean foldLongText, float algorithm) {
        // The algorithm value is stored as foldThreshold without checks, so any float is accepted,
        // not only the FRACTION constants.
        this.foldLongText = foldLongText;
        this.foldThreshold = algorithm;
    }

    /**
     * Sorts the caller's array in place and keeps that same array, so isSaveMenuSupported can
     * binary-search it; later changes the caller makes to that array change this setting too.
     */
    public void setSaveMenuSupportMsgTypes(int... msgTypes) {
        if (msgTypes != null) {
            Arrays.sort(msgTypes);
        }
        this.saveMenuSupportMsgTypeArr = msgTypes;
    }

    /**
     * A null list leaves the current setting untouched. Otherwise the new list is the output of
     * IMKitMessageUtils.diff on the built-in set and msgTypes, followed by the built-in set
     * itself. The built-in set is every type when fullSupport is true and only the basic ones when
     * it is false.
     */
    public void updateSupportMsgTypes(boolean fullSupport, int... msgTypes) {
        if (msgTypes == null) {
            return;
        }
        if (fullSupport) {
            int[] builtInTypes = IMKitMessageUtils.getAllMsgTypes();
            int[] diffTypes = IMKitMessageUtils.diff(builtInTypes, msgTypes);
            supportMsgTypeArr = new int[diffTypes.length + builtInTypes.length];
            System.arraycopy(diffTypes, 0, supportMsgTypeArr, 0, diffTypes.length);
            System.arraycopy(builtInTypes, 0, supportMsgTypeArr, diffTypes.length, builtInTypes.length);
        } else {
            int[] builtInTypes = IMKitMessageUtils.getBasicMsgTypes();
            int[] diffTypes = IMKitMessageUtils.diff(builtInTypes, msgTypes);
            supportMsgTypeArr = new int[diffTypes.length + builtInTypes.length];
            System.arraycopy(diffTypes, 0, supportMsgTypeArr, 0, diffTypes.length);
            System.arraycopy(builtInTypes, 0, supportMsgTypeArr, diffTypes.length, builtInTypes.length);
        }
        // Sorting keeps the binary search in isSupportedMsgType correct.
        Arrays.sort(supportMsgTypeArr);
    }

    /**
     * Clones through a parcel round trip: write every field, rewind, read the fields back with the
     * Parcel constructor, then recycle the parcel. Arrays come back as new arrays, so the copy can
     * change them without touching this object.
     */
    public SessionParams copy() {
        Parcel parcel = Parcel.obtain();
        // A pooled parcel is reset to empty before writing.
        parcel.setDataPosition(0);
        parcel.setDataSize(0);
        writeToParcel(parcel, 0);
        // Rewinds after writing, because writing leaves the position at the end and the
        // constructor would otherwise read past the data.
        parcel.setDataPosition(0);
        SessionParams sessionParams = new SessionParams(parcel);
        parcel.recycle();
        return sessionParams;
    }

    /**
     * Enabling also turns on the first switch bit for these types through setMsgSwitch. Disabling
     * clears only the second bit and leaves the first switch as it was.
     */
    public void setMsgForwardTypes(boolean enable, int... forwardTypes) {
        if (enable) {
            setMsgSwitch(true, forwardTypes);
        }
        updateMsgSwitch(MSG_FLAG_SECOND, enable, forwardTypes);
    }

    /**
     * index is used as a bit mask, not a position: with the default 4, setting 1 gives 5, and then
     * clearing 4 gives 1.
     */
    public void setUnreadWidgetFlag(int index, boolean flag) {
        if (flag) {
            unreadWidgetOp = unreadWidgetOp | index;
        } else {
            unreadWidgetOp = unreadWidgetOp & ~index;
        }
    }

    /**
     * Type 4 maps to images/ and type 3 to videos/, both with the pictures directory as root; any
     * other type keeps files/ and a null root.
     */
    @NonNull
    public String getSavePath(int msgType) {
        String rootPath = null;
        String childPath = "files/";
        switch (msgType) {
            case 4:
                rootPath = Environment.DIRECTORY_PICTURES;
                childPath = "images/";
                break;
            case 3:
                rootPath = Environment.DIRECTORY_PICTURES;
                childPath = "videos/";
                break;
        }
        // A directory set under PATH_SAVE_DIR_KEY in the extras takes priority: a separator is
        // added if missing, then the type folder, so "/a/b" with type 3 yields "/a/b/videos/".
        String savePath = getExtraParam().getString(SessionParams.PATH_SAVE_DIR_KEY);
        if (!TextUtils.isEmpty(savePath)) {
            if (!savePath.endsWith(JavaFileUtils.SEPARATOR)) {
                savePath += JavaFileUtils.SEPARATOR;
            }
            return savePath + childPath;
        }
        // Without that extra, the result is the public directory for the chosen root plus a fixed
        // app folder, ending with a separator and without the type folder.
        String path = FileUtils.getPublicDirectory(rootPath, "DaXiang_Chat/").getAbsoluteFile().getAbsolutePath();
        if (!path.endsWith(JavaFileUtils.SEPARATOR)) {
            path += JavaFileUtils.SEPARATOR;
        }
        return path;
    }

    public SessionParams() {
    }

    @Override
    public String toString() {
        return "SessionParams{" +
                "mEnableMsgReadStatus=" + enableMsgReadStatus +
                ", mShowOppositeStatus=" + showOppositeStatus +
                ", mMsgQueryType=" + msgQueryType +
                ", mMsgStartStamp=" + msgStartStamp +
                ", mMsgEndStamp=" + msgEndStamp +
                ", mCancelTimeSlot=" + cancelTimeSlot +
                ", mEnableMsgAdminCancel=" + enableMsgAdminCancel +
                ", mAdminCancelTimeSlot=" + adminCancelTimeSlot +
                ", mMaxRecordDuration=" + maxRecordDuration +
                ", mInputDraftEnable=" + inputDraftEnable +
                ", mSupportMsgTypeArr=" + Arrays.toString(supportMsgTypeArr) +
                ", mUnreadWidgetOp=" + unreadWidgetOp +
                ", mAutoQueryRemoteHistoryMsg=" + autoQueryRemoteHistoryMsg +
                ", mUIAnnotationIdentify=" + uiAnnotationIdentify +
                ", mSaveMenuSupportMsgTypeArr=" + Arrays.toString(saveMenuSupportMsgTypeArr) +
                ", mEmotionPackageIds=" + Arrays.toString(emotionPackageIds) +
                ", mCustomWidgets=" + Arrays.toString(customWidgets) +
                ", mMsgSwitchFlags=" + Arrays.toString(msgSwitchFlags) +
                ", mTextFoldForTooLong=" + textFoldForTooLong +
                ", mExtraParam=" + extraParam +
                '}';
    }

    public static final Parcelable.Creator<SessionParams> CREATOR = new Creator<SessionParams>() {
        @Override
        public SessionParams createFromParcel(Parcel source) {
            return new SessionParams(source);
        }

        @Override
        public SessionParams[] newArray(int size) {
            return new SessionParams[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the wire format, and the Parcel constructor reads in exactly this order.
     * Adding or moving a field means changing both methods; otherwise every later field is read
     * from the wrong bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans travel as one byte, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        dest.writeByte(enableMsgReadStatus ? (byte) 1 : (byte) 0);
        dest.writeByte(showOppositeStatus ? (byte) 1 : (byte) 0);
        dest.writeInt(msgQueryType);
        dest.writeLong(msgStartStamp);
        dest.writeLong(msgEndStamp);
        dest.writeLong(cancelTimeSlot);
        dest.writeByte(enableMsgAdminCancel ? (byte) 1 : (byte) 0);
        dest.writeLong(adminCancelTimeSlot);
        dest.writeInt(maxRecordDuration);
        dest.writeIntArray(supportMsgTypeArr);
        dest.writeInt(unreadWidgetOp);
        dest.writeByte(autoQueryRemoteHistoryMsg ? (byte) 1 : (byte) 0);
        dest.writeByte(inputDraftEnable ? (byte) 1 : (byte) 0);
        dest.writeInt(uiAnnotationIdentify);
        dest.writeIntArray(saveMenuSupportMsgTypeArr);
        dest.writeStringArray(emotionPackageIds);
        dest.writeStringArray(customWidgets);
        dest.writeIntArray(msgSwitchFlags);
        dest.writeByte(enableSendCheck ? (byte) 1 : (byte) 0);
        dest.writeByte(foldLongText ? (byte) 1 : (byte) 0);
        dest.writeFloat(foldThreshold);
        dest.writeByte(enableImageZoom ? (byte) 1 : (byte) 0);
        dest.writeByte(enableSendRetry ? (byte) 1 : (byte) 0);
        dest.writeInt(layoutMode);
        dest.writeByte(textFoldForTooLong ? (byte) 1 : (byte) 0);
        // The Bundle goes last; readBundle is given this class's loader so it can rebuild custom
        // Parcelables placed in the extras.
        dest.writeBundle(extraParam);
    }

    /**
     * Null or empty means no type may be saved, unlike the support list, where empty means every
     * type.
     */
    public boolean isSaveMenuSupported(int msgType) {
        return saveMenuSupportMsgTypeArr != null && saveMenuSupportMsgTypeArr.length != 0
                && Arrays.binarySearch(saveMenuSupportMsgTypeArr, msgType) >= 0;
    }

    /**
     * Rebuilds an instance from data written by writeToParcel, reading each field in the same
     * sequence; arrays written as null come back as null.
     */
    protected SessionParams(Parcel in) {
        this.enableMsgReadStatus = in.readByte() != 0;
        this.showOppositeStatus = in.readByte() != 0;
        this.msgQueryType = in.readInt();
        this.msgStartStamp = in.readLong();
        this.msgEndStamp = in.readLong();
        this.cancelTimeSlot = in.readLong();
        this.enableMsgAdminCancel = in.readByte() != 0;
        this.adminCancelTimeSlot = in.readLong();
        this.maxRecordDuration = in.readInt();
        this.supportMsgTypeArr = in.createIntArray();
        this.unreadWidgetOp = in.readInt();
        this.autoQueryRemoteHistoryMsg = in.readByte() != 0;
        this.inputDraftEnable = in.readByte() != 0;
        this.uiAnnotationIdentify = in.readInt();
        this.saveMenuSupportMsgTypeArr = in.createIntArray();
        this.emotionPackageIds = in.createStringArray();
        this.customWidgets = in.createStringArray();
        this.msgSwitchFlags = in.createIntArray();
        this.enableSendCheck = in.readByte() != 0;
        this.foldLongText = in.readByte() != 0;
        this.foldThreshold = in.readFloat();
        this.enableImageZoom = in.readByte() != 0;
        this.enableSendRetry = in.readByte() != 0;
        this.layoutMode = in.readInt();
        this.textFoldForTooLong = in.readByte() != 0;
        this.extraParam = in.readBundle(getClass().getClassLoader());
    }

    private void setAdminCancelTimeSlot(long adminCancelTimeSlot) {
        this.adminCancelTimeSlot = adminCancelTimeSlot;
    }

    private void setCancelTimeSlot(long cancelTimeSlot) {
        this.cancelTimeSlot = cancelTimeSlot;
    }

    public boolean isEnableImageZoom() {
        return enableImageZoom;
    }

    public boolean isTextFoldForTooLong() {
        return textFoldForTooLong;
    }

    public boolean isEnableSendCheck() {
        return enableSendCheck;
    }

    public void setEnableSendRetry(boolean mEnableResend) {
        this.enableSendRetry = mEnableResend;
    }

    public void setLayoutMode(int mLayoutMode) {
        this.layoutMode = mLayoutMode;
    }

    public void setAutoQueryRemoteHistoryMsg(boolean mAutoQueryRemoteHistoryMsg) {
        this.autoQueryRemoteHistoryMsg = mAutoQueryRemoteHistoryMsg;
    }

    public void setEmotionPackageIds(String... emotionPackageIds) {
        this.emotionPackageIds = emotionPackageIds;
    }

    public void setEnableMsgAdminCancel(boolean mEnableMsgAdminCancel) {
        this.enableMsgAdminCancel = mEnableMsgAdminCancel;
    }

    public void setEnableMsgReadStatus(boolean mEnableMsgReadStatus) {
        this.enableMsgReadStatus = mEnableMsgReadStatus;
    }

    public void setInputDraftEnable(boolean mInputDraftEnable) {
        this.inputDraftEnable = mInputDraftEnable;
    }

    public void setMaxRecordDuration(int mMaxRecordDuration) {
        this.maxRecordDuration = mMaxRecordDuration;
    }

    public void setMsgEndStamp(long mMsgEndStamp) {
        this.msgEndStamp = mMsgEndStamp;
    }

    public void setMsgQueryType(int mMsgQueryType) {
        this.msgQueryType = mMsgQueryType;
    }

    public void setMsgStartStamp(long mMsgStartStamp) {
        this.msgStartStamp = mMsgStartStamp;
    }

    public void setShowOppositeStatus(boolean mShowOppositeStatus) {
        this.showOppositeStatus = mShowOppositeStatus;
    }

    public boolean isEnableMsgReadStatus() {
        return enableMsgReadStatus;
    }

    public void setEnableImageZoom(boolean enableImageZoom) {
        this.enableImageZoom = enableImageZoom;
    }

    public void setTextFoldForTooLong(boolean textFoldForTooLong) {
        this.textFoldForTooLong = textFoldForTooLong;
    }

    public int getLayoutMode() {
        return layoutMode;
    }

    /**
     * The default is 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, computed in int arithmetic and
     * still within int range.
     */
    public long getAdminCancelTimeSlot() {
        return adminCancelTimeSlot;
    }

    /**
     * 自定义扩展用，通常不关注
     */
    @Deprecated
    public void setUiAnnotationIdentify(int uiAnnotationIdentify) {
        this.uiAnnotationIdentify = uiAnnotationIdentify;
    }

    /**
     * The default is 10 * 60 * 1000 = 600,000 ms.
     */
    public long getCancelTimeSlot() {
        return cancelTimeSlot;
    }

    public String[] getCustomWidgets() {
        return customWidgets;
    }

    /**
     * Replaces the whole bit mask at once, while setUnreadWidgetFlag changes single bits.
     */
    public void setUnreadWidgetOp(int mUnreadWidgetOp) {
        this.unreadWidgetOp = mUnreadWidgetOp;
    }

    public String[] getEmotionPackageIds() {
        return emotionPackageIds;
    }

    public void setEnableSendCheck(boolean enableSendCheck) {
        this.enableSendCheck = enableSendCheck;
    }

    /**
     * Returns the live Bundle, so values put into it change this object and travel with it through
     * copy() and parcelling.
     */
    public Bundle getExtraParam() {
        return extraParam;
    }

    public float getFoldThreshold() {
        return foldThreshold;
    }

    /**
     * 设置消息类型开关状态
     *
     * @param enable      true 打开，false 关闭
     * @param switchTypes 消息类型列表, 可变长数组, 具体可参考: {@link IMKitMessageUtils}
     */
    public void setMsgSwitch(boolean enable, int... switchTypes) {
        // Uses MSG_FLAG_FIRST; with no types given, it applies to every type in MESSAGE_TYPES.
        updateMsgSwitch(MSG_FLAG_FIRST, enable, switchTypes);
    }

    public int getMaxRecordDuration() {
        return maxRecordDuration;
    }

    public long getMsgEndStamp() {
        return msgEndStamp;
    }

    /**
     * 获取消息转发支持类型
     *
     * @return 支持转发的消息类型列表, 具体可参考: {@link IMKitMessageUtils}
     */
    @NonNull
    public int[] getForwardSupportTypes() {
        // Returns the types that appear in MessageUtils' forward support list and also have the
        // second bit set.
        return filterSwitchTypes(MSG_FLAG_SECOND, MessageUtils.getMsgForwardSupportTypes());
    }

    @NonNull
    public int[] getSupportedMsgTypes() {
        // Returns the types from IMKitMessageUtils' switch list whose first bit is on. A new
        // instance starts with every slot at 0, so this returns an empty array until a switch is
        // enabled.
        return filterSwitchTypes(MSG_FLAG_FIRST, IMKitMessageUtils.getMsgSwitchTypes());
    }

    public int getMsgQueryType() {
        return msgQueryType;
    }

    public long getMsgStartStamp() {
        return msgStartStamp;
    }

    /**
     * 自定义扩展用，通常不关注
     */
    @Deprecated
    public int getUiAnnotationIdentify() {
        return uiAnnotationIdentify;
    }

    public int getUnreadWidgetOp() {
        return unreadWidgetOp;
    }

    public boolean isEnableSendRetry() {
        return enableSendRetry;
    }

    public boolean isAutoQueryRemoteHistoryMsg() {
        return autoQueryRemoteHistoryMsg;
    }

    public boolean isFoldLongText() {
        return foldLongText;
    }

    public boolean isEnableMsgAdminCancel() {
        return enableMsgAdminCancel;
    }

    public boolean isInputDraftEnable() {
        return inputDraftEnable;
    }

    public boolean isShowOppositeStatus() {
        return showOppositeStatus;
    }
}
