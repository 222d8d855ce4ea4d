/*
 * Wraps the Midas resource and network singletons for a caller. The constructors install a global
 * HTTP client and resource paths, and loadMetaInfo delegates to the resource manager. toBundle and
 * buildMetaBundle turn a MidasMetaInfo into a Bundle of packagever, viewids and viewtypes strings.
 * The request methods wrap a MidasRequest in an RxJava Observable that does the work on the io
 * scheduler and delivers on the Android main thread. GET requests encode the Bundle as query
 * parameters, while other methods send the payload and header names. request, requestWithFlag and
 * requestWithParams all funnel into requestWithOptions; requestWithClient builds the same request
 * but sends it asynchronously through a client made from a supplied IHttpClient.
 */
package com.soldedor.ad.agent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.soldedor.ad.network.IHttpClient;
import com.soldedor.ad.network.MidasHttpEngine;
import com.soldedor.ad.network.model.MidasRequest;
import com.soldedor.ad.network.model.MidasRequestHandler;
import com.soldedor.ad.network.model.MidasResponse;
import com.soldedor.ad.resource.MidasBaseUpdateAsyncTask;
import com.soldedor.ad.resource.MidasResourceManager;
import com.soldedor.ad.resource.model.MidasMetaInfo;

import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.Subject;

public class MidasAgentHelper {

    /**
     * Used by the constructor to set up resource paths, and later passed to the resource manager
     * in loadMetaInfo.
     */
    private Context context;

    public Subject subject;

    /**
     * 默认 Activity ,IHttpClientImpl, Intent 初始化
     *
     * @param context    上下文
     * @param httpClient 默认网络API
     * @param intent     一个取载体用作离线资源更新
     */
    public MidasAgentHelper(Context context, IHttpClient httpClient, Intent intent) {
        this.context = context;
        // setClient is a static call, and initPaths and setIntent act on the shared
        // MidasResourceManager instance, so this is state shared across the process rather than
        // owned by this helper.
        MidasHttpEngine.setClient(httpClient);
        MidasResourceManager.getInstance().initPaths(this.context);
        // This constructor registers an Intent for offline-resource updates; the other constructor
        // registers an update task instead, and neither sets both.
        MidasResourceManager.getInstance().setIntent(intent);
    }

    /**
     * 默认 Activity ,IHttpClientImpl, MidasBaseUpdateAsyncTask 初始化
     *
     * @param context    上下文
     * @param httpClient 默认网络API
     * @param task       离线资源更新Task
     */
    public MidasAgentHelper(Context context, IHttpClient httpClient, MidasBaseUpdateAsyncTask task) {
        this.context = context;
        MidasHttpEngine.setClient(httpClient);
        MidasResourceManager.getInstance().initPaths(this.context);
        // The task's checkUpdate skips the update when its metaInfo is null, so setMetaInfo has to
        // be called on it before it runs.
        MidasResourceManager.getInstance().setUpdateTask(task);
    }

    public Observable<MidasMetaInfo> loadMetaInfo() {
        return MidasResourceManager.getInstance().loadMetaInfo(context);
    }

    /**
     * Returns customBundle itself, not a new Bundle. With useBuiltInData true, the packagever,
     * viewids and viewtypes from toBundle are written into it; otherwise it comes back unchanged
     * and the toBundle result is dropped. The same flag also enables the null check. For example,
     * metaInfo null with appendVersionInfo false leaves no packagever, so the call returns null;
     * with appendVersionInfo true, packagever is "0" and the bundle is returned.
     */
    public Bundle buildMetaBundle(Bundle customBundle, MidasMetaInfo metaInfo, boolean appendVersionInfo, boolean useBuiltInData) {
        if (customBundle != null) {
            Bundle metaBundle = toBundle(metaInfo, appendVersionInfo);
            metaBundle = copyVersionInfo(metaBundle, customBundle, useBuiltInData);
            if (useBuiltInData) {
                if (TextUtils.isEmpty(metaBundle.getString("packagever"))) {
                    //自定义模式，使用预置资源却找不到对应版本，返回NULL
                    return null;
                }
            }
            return metaBundle;
        }
        // A null customBundle yields null whatever metaInfo holds.
        return null;
    }

    /**
     * 设置 请求的URL,发起HTTPGET 请求
     *
     * @param parameter 带入的参数
     * @param url       地址
     */
    public Observable<MidasResponse> request(final Bundle parameter, final String url) {
        // Shorthand for a GET with an empty payload, auto-mark enabled, flag 0 and no headers.
        return requestWithParams(parameter, url, "", "GET", true);
    }

    /**
     * 设置 请求的URL,发起HTTPGET 请求
     * 用默认的IHttpClientImpl 参数
     *
     * @param parameter 带入的参数
     * @param url       地址
     * @param type      请求标志位
     */
    public Observable<MidasResponse> requestWithFlag(final Bundle parameter, final String url, final int type) {
        // Same as request but passes the caller's flag through; it skips requestWithParams, which
        // fixes the flag at 0.
        return requestWithOptions(parameter, url, "", "GET", true, type);
    }

    public Observable<MidasResponse> requestWithParams(final Bundle parameter, final String url, final String payload, final String formType, final boolean autoMarkChecked, String... openHeaders) {
        // Flag 0 is the default for every entry point that takes no type.
        return requestWithOptions(parameter, url, payload, formType, autoMarkChecked, 0, openHeaders);
    }

    /**
     * 设置 请求的URL,发起请求
     *
     * @param parameter 带入的参数
     * @param url       地址
     * @param formType  请求方式 eg "GET","POST",
     * @param payload   POST 带入的参数
     */
    public Observable<MidasResponse> requestWithOptions(final Bundle parameter,
                                                        final String url,
                                                        final String payload,
                                                        final String formType,
                                                        final boolean autoMarkChecked, final int type, final String... openHeaders) {

        // Observable.create makes this cold: nothing is sent until subscription, and each new
        // subscriber sends the request again. subscribeOn(io) runs the blocking execute4 off the
        // main thread, while observeOn delivers onNext, onCompleted and onError on the main
        // thread.
        return Observable.create(new Observable.OnSubscribe<MidasResponse>() {
            @Override
            public void call(Subscriber<? super MidasResponse> subscriber) {
                // The Bundle is required even for non-GET methods, where it is not read; a null
                // Bundle ends in "parameter error" without any request being made.
                if (parameter != null) {
                    // MidasRequest keeps the url under setUrl2, the body under setBody2, the method under
                    // setBody and the header names under setParams.
                    MidasRequest request = new MidasRequest();
                    // This is an exact, case-sensitive match, so "get" or a null formType takes
                    // the else branch and sends payload and headers instead of query parameters.
                    if (TextUtils.equals(formType, "GET")) {
                        request.setUrl2(buildUrl(url, parameter));
                    } else {
                        request.setUrl2(url);
                        request.setBody2(payload);
                        request.setParams(openHeaders);
                    }

                    request.setBody(formType);
                    request.setAutoMarkChecked(autoMarkChecked);
                    request.setFlag(type);

                    // With no default client registered in MidasHttpEngine, the subscriber gets
                    // "MapiHttpClient error" instead of a response.
                    if (MidasHttpEngine.getInstance().getMapiClient() != null) {
                        // execute4 returns the response directly, which is why this body must run
                        // on the io scheduler; a null response is turned into an error so the
                        // stream ends either way.
                        MidasResponse response = MidasHttpEngine.getInstance().getMapiClient().execute4(request, null);

                        if (response != null) {
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new Exception("request error"));
                        }

                    } else {
                        subscriber.onError(new Exception("MapiHttpClient error"));
                    }

                } else {
                    subscriber.onError(new Exception("parameter error"));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 以接口方式使用网络请求
     */
    public Observable<MidasResponse> requestWithClient(final Bundle parameter,
                                                       final IHttpClient client,
                                                       final String formType,
                                                       final String url,
                                                       final int type,
                                                       final boolean autoMarkChecked,
                                                       final String payload,
                                                       final String... openHeaders) {

        // Request building matches requestWithOptions, but sending is asynchronous: this body
        // returns right after enqueue2, and the result arrives later through the handler.
        return Observable.create(new Observable.OnSubscribe<MidasResponse>() {
            @Override
            public void call(Subscriber<? super MidasResponse> subscriber) {
                if (parameter != null) {
                    MidasRequest request = new MidasRequest();
                    if (TextUtils.equals(formType, "GET")) {
                        request.setUrl2(buildUrl(url, parameter));
                    } else {
                        request.setUrl2(url);
                        request.setBody2(payload);
                        request.setParams(openHeaders);
                    }

                    request.setBody(formType);
                    request.setAutoMarkChecked(autoMarkChecked);
                    request.setFlag(type);

                    // The client comes from createMapiClient for the IHttpClient passed in, not
                    // from the one installed by the constructor.
                    MidasHttpEngine.getInstance().createMapiClient(client).enqueue2(request, new MidasRequestHandler() {

                        @Override
                        public void onSuccess(MidasRequest request, MidasResponse response) {

                            if (response != null) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            }
                        }

                        @Override
                        public void onFailure(MidasRequest request, MidasResponse response) {
                            // Every failure collapses to a generic "request error"; the failure
                            // response itself is not passed on.
                            subscriber.onError(new Exception("request error"));
                        }
                    });
                } else {
                    subscriber.onError(new Exception("parameter error"));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Builds the bundle read by buildMetaBundle. midasMetaInfo holds the serialized object,
     * packagever holds the current version name or "0", and viewids and viewtypes are added only
     * when that name is non-empty. A null metaInfo gives an empty bundle, or one holding only
     * packagever "0" when appendVesionInfo is set. Example: name "12", whose version lists keys a
     * and b and types 3 and 5, gives viewids "a,b" and viewtypes "0,3,5" with appendVesionInfo
     * true.
     */
    public Bundle toBundle(MidasMetaInfo metaInfo, boolean appendVesionInfo) {
        Bundle bundle = new Bundle();

        if (metaInfo == null) {
            if (appendVesionInfo) {
                bundle.putString("packagever", "0");
            }
            return bundle;
        }


        // putSerializable compiles only because MidasMetaInfo is Serializable; the whole model
        // travels with the bundle.
        bundle.putSerializable("midasMetaInfo", metaInfo);

        String cfgVersion = metaInfo.getName();

        bundle.putString("packagever", TextUtils.isEmpty(cfgVersion) ? "0" : cfgVersion);

        if (!TextUtils.isEmpty(cfgVersion)) {
            bundle.putString("viewids", buildViewIds(cfgVersion, metaInfo));
            bundle.putString("viewtypes", buildViewTypes(metaInfo, cfgVersion, appendVesionInfo));
        }

        return bundle;
    }

    /**
     * Desc:依据meta.json generate viewsids
     * cfgVersion is current package version rather than server side new version.
     */
    private String buildViewIds(String cfgVersion, MidasMetaInfo metaInfo) {
        if (metaInfo == null) {
            return null;
        }
        List<MidasMetaInfo.VersionInfo> versionInfos;

        try {
            versionInfos = metaInfo.getVersions();

            // Only the first version whose name equals cfgVersion is used. Any exception returns
            // null, and so does no match. An empty view list also gives null: viewIds stays "",
            // lastIndexOf returns -1, and substring(0, -1) throws into the catch.
            for (int i = 0; i < versionInfos.size(); i++) {
                //选择当前版本
                if (versionInfos.get(i).getName().equals(cfgVersion)) {
                    List<MidasMetaInfo.VersionInfo.ViewInfo> viewInfos = versionInfos.get(i).getViews();
                    String viewIds = "";
                    //遍历每个资源文件的ID,该ID是作为映射关系中的Key
                    for (int j = 0; j < viewInfos.size(); j++) {
                        viewIds += viewInfos.get(j).getKey() + ",";
                    }
                    // Cuts the trailing comma, e.g. keys 101 and 102 build "101,102," which
                    // becomes "101,102".
                    return viewIds.substring(0, viewIds.lastIndexOf(','));
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Using meta.json taking current version key named typelist.
     *
     * @return 0,-1,-99
     * */
    private String buildViewTypes(MidasMetaInfo metaInfo, String cfgVersion, boolean appendListTypes) {
        if (metaInfo == null) {
            return null;
        }

        String viewTypes = "";

        if (appendListTypes) {
            //默认添加全局营销类型
            viewTypes += "0,";
        }

        List<MidasMetaInfo.VersionInfo> versionInfos = metaInfo.getVersions();
        List<Integer> typeList = null;

        // Unlike buildViewIds, this loop does not stop at a match, so when several versions share
        // cfgVersion the last one's types win.
        for (int i = 0; i < versionInfos.size(); i++) {
            //选择当前版本
            if (versionInfos.get(i).getName().equals(cfgVersion)) {
                typeList = versionInfos.get(i).getTypes();
            }
        }

        if (typeList != null) {
            if (typeList.size() > 0) {
                for (int i = 0; i < typeList.size(); i++) {
                    viewTypes += typeList.get(i) + ",";
                }
            }
        }

        // Removes the trailing comma. With no types and no default the string is empty, end is -1,
        // and "" is returned as is. Example: appendListTypes true with types [3,5] builds "0,3,5,"
        // and returns "0,3,5".
        int end = viewTypes.lastIndexOf(',');
        return end < 0 ? viewTypes : viewTypes.substring(0, end);
    }

    /**
     * Appends each Bundle entry whose key is non-empty and whose value is non-null as a query
     * parameter. The key is trimmed, the value comes from toString, and Uri.Builder
     * percent-encodes both, keeping any query already in hostUrl. Order follows the Bundle's key
     * set iteration. Example: a bundle with id=5, an empty key and a null-valued key adds only
     * id=5.
     */
    private String buildUrl(final String hostUrl, final Bundle parameter) {
        Uri.Builder builder = Uri.parse(hostUrl).buildUpon();

        if (parameter != null && parameter.size() > 0) {
            Set<String> keys = parameter.keySet();

            for (String key : keys) {
                if (!TextUtils.isEmpty(key)) {
                    if (parameter.get(key) != null) {
                        builder.appendQueryParameter(key.trim(), parameter.get(key).toString());
                    }
                }
            }
        }

        return builder.build().toString();
    }

    /**
     * Mutates and returns customBundle. When the flag is set, packagever is copied even if null,
     * but viewids and viewtypes are copied only when non-empty, so values already in customBundle
     * under those keys survive when the meta bundle has none.
     */
    private Bundle copyVersionInfo(final Bundle originBundle, final Bundle customBundle, boolean appendVesionInfo) {
        if (appendVesionInfo) {
            String cfgVersion = originBundle.getString("packagever");
            String viewIds = originBundle.getString("viewids");
            String listTypes = originBundle.getString("viewtypes");

            customBundle.putString("packagever", cfgVersion);

            if (!TextUtils.isEmpty(viewIds)) {
                customBundle.putString("viewids", viewIds);
            }


            if (!TextUtils.isEmpty(listTypes)) {
                customBundle.putString("viewtypes", listTypes);
            }
        }
        return customBundle;
    }

    public void reset() {

    }

}
