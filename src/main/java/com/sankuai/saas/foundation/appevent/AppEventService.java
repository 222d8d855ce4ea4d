package com.sankuai.saas.foundation.appevent;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import androidx.annotation.IntRange;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.sankuai.saas.foundation.appevent.callback.OnRequestPermissionListener;
import com.sankuai.saas.foundation.appevent.callback.OnRequestPrivacyPermissionListener;
import com.sankuai.saas.foundation.appevent.model.ActivityModel;
import com.sankuai.saas.foundation.appevent.permission.PrivacyPermissionBean;
import com.sankuai.saas.framework.service.annotation.DefBoolean;
import com.sankuai.saas.framework.service.annotation.DefString;

import java.io.File;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public interface AppEventService {
    /**
     * 检查权限，需要注意，会有阻塞现象，请在异步线程进行调用
     *
     * @param permissions 需要检查的权限
     * @return 检查结果
     * @deprecated {@link #checkPrivacyPermission(String...)}支持传入隐私权限组
     * @see #checkPermissionWithRequest(List) 异步申请权限
     * @see #checkPrivacyPermission(String...) 隐私权限检测
     */
    @Deprecated
    @DefBoolean
    boolean checkPermission(String... permissions);

    /**
     * 弹出申请协议和权限弹窗
     *
     * @param permissions 需要展示和申请的协议业务名和权限
     * @return true 检测权限结束
     * @deprecated {@link #requestPrivacyPermission(PrivacyPermissionBean, OnRequestPrivacyPermissionListener)} 隐私权限申请方法
     * @see #checkPermission(String...) 权限检测同步
     * @see #requestPrivacyPermission(PrivacyPermissionBean, OnRequestPrivacyPermissionListener) 隐私权限申请方法
     */
    @Deprecated
    Observable<Boolean> checkPermissionWithRequest(List<Pair<String, String>> permissions);

    /**
     * 检查权限同步方法，需要注意，会有阻塞现象，请在异步线程进行调用
     *
     * @param permissions 需要检查的权限
     * @return 检查结果
     * @see #checkPermissionWithRequest(List)
     * @deprecated 改用{@link #checkPrivacyPermission(String...)}，支持隐私权限
     */
    @Deprecated
    @DefBoolean
    boolean checkPermission(@NonNull final List<String> permissions);

    /**
     * 隐私权限检测，除检查系统权限以外，通过向Android端弹窗注册权限实现隐私权限声明
     * 需要注意，会有阻塞现象，请在异步线程进行调用
     *
     * @param permissionGroup 权限分组标识，需要先在Android端调用setPrivacyPermissionTips弹窗注册相关权限分组文案
     * @return 检查结果
     * @see #requestPrivacyPermission(PrivacyPermissionBean, OnRequestPrivacyPermissionListener)
     */
    @DefBoolean
    @Deprecated
    boolean checkPrivacyPermission(String... permissionGroup);

    /**
     * 隐私权限检测，除检查系统权限以外，通过向Android端弹窗注册权限实现隐私权限声明
     * 需要注意，会有阻塞现象，请在异步线程进行调用
     *
     * @param permission 所需要检查的权限
     * @param relyText   所需要检查的权限依赖的隐私文案标签或名称
     * @return 检查结果
     */
    boolean checkPrivacyPermission(String permission, String relyText);

    /**
     * 隐私权限检测，除检查系统权限以外，通过向Android端弹窗注册权限实现隐私权限声明
     * 需要注意，会有阻塞现象，请在异步线程进行调用
     *
     * @param permissionGroup 权限分组列表，需要先在Android端调用setPrivacyPermissionTips弹窗注册相关权限分组文案
     * @return 检查结果
     * @see #requestPrivacyPermission(PrivacyPermissionBean, OnRequestPrivacyPermissionListener)
     */
    @DefBoolean
    @Deprecated
    boolean checkPrivacyPermission(@NonNull final List<String> permissionGroup);

    /**
     * 申请隐私权限，会先检查是否有这些隐私权限，无权限弹窗引导用户申请
     *
     * @param privacyPermissionBean 包含系统权限、权限业务标签或名字、权限使用场景介绍
     * @return 申请结果
     */
    Observable<Boolean> checkPrivacyPermissionWithRequest(PrivacyPermissionBean privacyPermissionBean);

    /**
     * 申请隐私权限，会先检查是否有这些隐私权限，无权限弹窗引导用户申请
     *
     * @param privacyPermissionBean 包含系统权限、权限业务标签或名字、权限使用场景介绍
     * @param orListener            系统授权使用授权结果回调
     */
    void requestPrivacyPermission(PrivacyPermissionBean privacyPermissionBean, @Nullable OnRequestPrivacyPermissionListener orListener);

    /**
     * 申请权限，如果没有权限，则弹窗进行提示
     *
     * @param permissions 所需要请求的权限和文案，{Manifest.permission.CAMERA, 相机}
     * @param listener    {@link OnRequestPermissionListener} 权限申请回调
     */
    @Deprecated
    void requestPermission(List<Pair<String, String>> permissions, @Nullable OnRequestPermissionListener listener);

    /**
     * 整个app是否在前台
     *
     * @return true 在前台，false 不在前台
     */
    @DefBoolean(true)
    boolean isForeground();

    /**
     * pop to index
     *
     * @param index last remain index
     * @return true remove someone activity, otherwise false
     */
    @MainThread
    @DefBoolean
    boolean popToIndex(@IntRange(from = 0) int index);

    /**
     * pop by filter.
     *
     * @param filter 根据 model 决定是否弹出
     * @return true, if activity stack is changed
     */
    @MainThread
    @DefBoolean
    boolean popByFilter(@NonNull Func1<ActivityModel, Boolean> filter);

    /**
     * 自杀
     */
    @WorkerThread
    void killApp();

    /**
     * 将栈内全部finish，并标记应该被 finish
     */
    void finishAllActivities();

    /**
     * 遍历activity 栈
     *
     * @param filter 根据需要选择 Activity
     */
    void browseActivityStack(@NonNull Action1<ActivityModel> filter);

    /**
     * 获取当前 Apk Hash
     *
     * @return apk hash
     */
    @DefString
    @Nullable
    String getApkHash();

    /**
     * 获取栈顶的 Activity ，如果栈为空，返回null
     *
     * @return {@link Activity}
     */
    @Nullable
    Activity getStackTopActivity();

    /**
     * 将指定的 Uri 转换为沙盒的 Uri，如果操作错误，那么返回 null
     *
     * @param uri {@link Uri}
     * @return 沙盒 Uri，如果操作失败，那么返回 null
     */
    @Nullable
    Uri getSandboxUriFromUri(@NonNull Uri uri);

    /**
     * 根据文件目录和扩展名获取沙盒文件
     *
     * @param context   context
     * @param directory such as: Environment.DIRECTORY_DOCUMENTS, Environment.DIRECTORY_DCIM, ...etc
     * @param extension such as: ".jpg", ".png", ".mp4"
     * @return {@link File} ，可能返回 null
     * @see #getPicturePathInSandbox(Context)
     */
    @Nullable
    File getSandboxPath(Context context, String directory, String extension);

    /**
     * 图片文件的默认沙盒路径
     *
     * @param context context
     * @return {@link File} ，可能返回 null
     */
    @Nullable
    File getPicturePathInSandbox(Context context);

    /**
     * 将沙盒文件转换为 URI
     *
     * @param file file
     * @return 文件对应的 URI
     */
    Uri getUriForFile(@NonNull File file);

    /**
     * 根据 Uri 获取文件路径
     *
     * @param data {@link Uri}
     * @return {@link String} file path
     */
    @Nullable
    String getFilePathByUri(@NonNull Uri data);

    /**
     * Turns the background alarm sound on or off; it plays while the app is in the background.
     */
    void enableBackgroundAlarm(boolean enable);
}
