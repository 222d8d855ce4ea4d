/*
 * Queues runtime permission prompts so that pending API calls do not prompt at the same time. All
 * state is static and shared across the process. requestPermissions queues a request and prompts
 * at once only when no other request is queued. It parks the waiting chain under a key joined from
 * the permission names. onRequestPermissionsResult must be called from the Activity's result
 * callback. It drops the answered request, resumes or fails that request's chains, and then walks
 * the queue to start the next prompt. Both entry points are synchronized, so the queue and the map
 * change together.
 */
package com.meituan.msi.interceptor;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.meituan.msi.ApiPortalGlobalEnv;
import com.meituan.msi.api.ApiResponse;
import com.meituan.msi.api.MsiCommonErrorCode;
import com.meituan.msi.bean.ApiException;
import com.meituan.msi.provider.PermissionStrategy;
import com.meituan.msi.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PermissionQueue {

    static class PermissionData {
        String[] permissions;
        /**
         * Held weakly so that a queued request does not keep a finished Activity reachable. get()
         * may later return null, and the drain loop handles that.
         */
        WeakReference<Activity> activityRef;
        int requestCode;
        PermissionStrategy strategy;

        public PermissionData(String[] permissions, Activity activity, int requestCode, PermissionStrategy strategy) {
            this.permissions = permissions;
            this.activityRef = new WeakReference<>(activity);
            this.requestCode = requestCode;
            this.strategy = strategy;
        }
    }

    /**
     * Waiting chains, keyed by Utils.join of the permission array, so calls that ask for an equal
     * list in the same order share one entry.
     */
    private static final Map<String, List<ApiInterceptor.Chain>> pendingChains = new ConcurrentHashMap<>();
    private static final Queue<PermissionData> pendingRequests = new ConcurrentLinkedQueue<>();

    public static boolean isGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(ApiPortalGlobalEnv.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * 需要在所有的权限申请 requestPermissions 被Activity中的 onRequestPermissionsResult 方法回调
     */
    public static synchronized void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 移除已回调的权限申请
        Iterator<PermissionData> iterator = pendingRequests.iterator();
        // Removes every queued entry whose array equals the answered one, element by element and
        // in order, so [A, B] does not remove [B, A].
        while (iterator.hasNext()) {
            if (Arrays.equals(iterator.next().permissions, permissions)) {
                iterator.remove();
            }
        }
        String requestId = Utils.join(permissions);
        if (pendingChains.containsKey(requestId)) {
            // A single non-granted entry in grantResults fails every chain waiting on this key.
            notifyChains(pendingChains.remove(requestId), allGranted(grantResults));
        }
        //从队列中依次取出待处理的申请
        while (!pendingRequests.isEmpty()) {
            // Each entry leaves the queue as it is examined, including one that is prompted just
            // before the loop returns.
            PermissionData data = pendingRequests.poll();
            if (data == null) {
                continue;
            }
            String[] perms = data.permissions;
            if (perms == null || perms.length == 0) {
                // 无申请直接取下一个请求
                continue;
            }
            String id = Utils.join(perms);
            List<ApiInterceptor.Chain> chains = pendingChains.get(id);
            Activity activity = data.activityRef.get();
            // With no parked chains, the entry is prompted with its own request code when it has
            // no strategy or its strategy accepts. The loop stops here either way, so at most one
            // prompt is started.
            if (chains == null || chains.isEmpty()) {
                if (activity == null) {
                    continue;
                }
                if (data.strategy == null
                        || data.strategy.checkPermission(perms, "", new StringBuilder())) {
                    ActivityCompat.requestPermissions(activity, perms, data.requestCode);
                }
                return;
            }
            // When the queued Activity is gone, the first waiting chain whose request still has an
            // Activity supplies one.
            if (activity == null) {
                for (ApiInterceptor.Chain chain : chains) {
                    activity = chain.request().getActivity();
                    if (activity != null) {
                        break;
                    }
                }
            }
            // Permissions granted in the meantime resume the waiting chains without another
            // prompt.
            if (isGranted(perms)) {
                // 已授权，直接继续执行
                notifyChains(pendingChains.remove(id), true);
                continue;
            }
            if (activity == null) {
                notifyChains(pendingChains.remove(id), false);
                continue;
            }
            Iterator<ApiInterceptor.Chain> chainIterator = chains.iterator();
            PermissionStrategy strategy;
            // Chains are dropped from the front while their container's strategy accepts the
            // permissions. The scan stops at the first chain with no strategy or with one that
            // refuses.
            while (chainIterator.hasNext()) {
                ApiInterceptor.Chain chain = chainIterator.next();
                strategy = chain.request().getContainerContext().getPermissionStrategy();
                if (strategy == null || !strategy.checkPermission(perms, "", new StringBuilder())) {
                    break;
                }
                chainIterator.remove();
            }
            // If any chain remains, a fresh prompt is made under the interceptor's request code,
            // and draining stops until that result comes back.
            if (!chains.isEmpty()) {
                // 仍有等待的调用，重新申请权限
                ActivityCompat.requestPermissions(activity, perms, PermissionInterceptor.REQUEST_CODE_PERMISSION);
                return;
            }
            // An entry whose request code is not the interceptor's is prompted again with its own
            // code. Interceptor entries with no chains left are skipped.
            if (data.requestCode != PermissionInterceptor.REQUEST_CODE_PERMISSION) {
                // 非拦截器发起的申请，按原请求码申请
                ActivityCompat.requestPermissions(activity, perms, data.requestCode);
                return;
            }
        }
    }

    /**
     * A denial sends a 401 failure to each chain's callback. A grant proceeds each chain, which
     * resumes after the step that parked it. An ApiException from one chain goes to that chain's
     * callback, and the loop carries on with the rest.
     */
    private static void notifyChains(List<ApiInterceptor.Chain> chains, boolean granted) {
        if (chains == null || chains.isEmpty()) {
            return;
        }

        for (ApiInterceptor.Chain chain : chains) {
            try {
                if (!granted) {
                    ApiResponse<?> apiResponse = ApiResponse.negativeResponse(
                            chain.request(), 401, "no permission ", null,
                            ApiResponse.InvokeType.callbackValue, MsiCommonErrorCode.permissionError(9997));
                    ApiResponse.notifyNegativeResult(chain.request().callback(), apiResponse);
                    // TODO: 并发异步 多权限申请时 这里处理还是有问题  eg:请求了A B两个权限，用户选了A权限，没有选用B权限，后续的接口再申请A C权限，用户选择了A，理论只有C的就该直接返回权限了，这里所有权限申请都会返回权限拒绝
                    continue;
                }

                chain.proceed(chain.request());
            } catch (ApiException e) {
                e.printStackTrace();
                ApiResponse.notifyNegativeResult(
                        chain.request().callback(),
                        ApiResponse.negativeResponse(
                                chain.request(), e, ApiResponse.InvokeType.callbackValue, MsiCommonErrorCode.innerError(9991)));
            }
        }
    }

    /**
     * Uses Arrays.equals, so the same names in another order count as a different request.
     */
    static boolean containsRequest(String[] permissions) {
        Iterator<PermissionData> iterator = pendingRequests.iterator();
        while (iterator.hasNext()) {
            if (Arrays.equals(iterator.next().permissions, permissions)) {
                return true;
            }
        }

        return false;
    }

    public static synchronized void requestPermissions(@NonNull Activity activity, @NonNull String[] permissions, int requestCode, ApiInterceptor.Chain chain, PermissionStrategy strategy) {
        if (permissions.length == 0) {
            return;
        }

        // An equal request that is already queued is not added twice, but the chain is still
        // parked with it below.
        boolean contained = containsRequest(permissions);
        //首先将当前权限申请加入到队列
        if (!contained) {
            pendingRequests.add(new PermissionData(permissions, activity, requestCode, strategy));
        }

        //队列中没有其他申请时直接申请
        if (pendingRequests.size() <= 1) {
            //静态策略给与默认授权
            if (strategy != null && strategy.checkPermission(permissions, "", new StringBuilder())) {
                // The entry is polled only if this call added it. The return comes before the
                // chain is parked.
                if (!contained) {
                    pendingRequests.poll();
                }
                //return once was permitted.
                return;
            }

            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }

        // Reached after a prompt, or with no prompt when other requests are queued, since
        // onRequestPermissionsResult starts that prompt later. A null chain means nothing waits on
        // the result.
        if (chain == null) {
            return;
        }
        // 缓存等待的 api 调用，权限申请后继续执行操作
        String requestId = Utils.join(permissions);
        List<ApiInterceptor.Chain> chains = pendingChains.get(requestId);
        if (chains == null) {
            chains = new ArrayList<ApiInterceptor.Chain>();
        }
        chains.add(chain);
        pendingChains.put(requestId, chains);
    }

    /**
     * An empty grantResults array counts as all granted.
     */
    private static boolean allGranted(@NonNull int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

}
