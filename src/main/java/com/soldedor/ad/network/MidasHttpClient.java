/*
 * Sends IRequest objects over one OkHttp client shared by every instance and created lazily by the
 * first constructor. buildRequest converts an IRequest into an OkHttp Request, adding its
 * non-empty headers, a User-Agent when a Context was given, the URL, a POST body when one exists
 * and a no-store cache policy, and it returns null on any error. execute4 runs that request
 * synchronously and wraps the reply, enqueue2 runs it on OkHttp's dispatcher, and cancelAll2
 * cancels every call on the shared dispatcher, not only those of the given request.
 */
package com.soldedor.ad.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.soldedor.ad.network.model.MidasRequestHandler;
import com.soldedor.ad.network.model.MidasResponse;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MidasHttpClient implements IHttpClient {
    private static String logTag = "MidasHttpClient";
    /**
     * Static, so all instances and all cancelAll2 calls act on the same dispatcher and connection
     * pool.
     */
    protected volatile static OkHttpClient client;

    private Context context;

    /**
     * Without a Context, buildRequest adds no User-Agent header.
     */
    @Deprecated
    public MidasHttpClient() {
        initClient();
    }

    public MidasHttpClient(Context context) {

        this.context = context;
        initClient();
    }

    private Request buildRequest(IRequest request) {
        // The IRequest is attached as the call tag so it can be read back from the OkHttp Call.
        Request.Builder build = new Request.Builder().tag(request);
        try {
            if (request.getHeaders() != null) {


                for (String key : request.getHeaders().keySet()) {
                    // Entries with a null value or an empty string form are dropped; other values
                    // are sent via toString, so the Integer 5 becomes "5".
                    if (request.getHeaders().get(key) != null && !TextUtils.isEmpty(request.getHeaders().get(key).toString()))
                        build.addHeader(key, request.getHeaders().get(key).toString());

                }
            }
            if (context !=null){
                // The User-Agent reports the version of one of two hard-coded packages, picked by
                // whether this app's package matches the first one, giving a value such as
                // prefix/10.1(Android;Android 13;Scale/3.00). If the picked package is not
                // installed, getPackageInfo throws NameNotFoundException and the whole request is
                // abandoned through the catch below.
                build.addHeader("User-Agent",TextUtils.equals(context.getPackageName(), "com.sankuai.meituan") ? "imeituan/" + context.getPackageManager().getPackageInfo("com.sankuai.meituan", 16384).versionName+"(Android;" + "Android " + Build.VERSION.RELEASE + ";" + "Scale" + "/" + "3.00" + ")" :"dianping/" + context.getPackageManager().getPackageInfo("com.dianping.v1", 16384).versionName+"(Android;" + "Android " + Build.VERSION.RELEASE + ";" + "Scale" + "/" + "3.00" + ")");
            }
            build.url(request.getUrl());
            // With a null or empty body the builder keeps OkHttp's default GET; otherwise the body
            // is posted with the request's media type.
            if (!TextUtils.isEmpty(request.getBody())) {

                build.post(RequestBody.create(MediaType.parse(request.getMediaType()), request.getBody()));
            }

        } catch (Exception e) {
            // Any failure, including a null request, yields null, which execute4 and enqueue2
            // treat as nothing to send.
            Log.e(logTag,e.getMessage(),e);
            return null;
        }
        //不使用缓存
        CacheControl.Builder noCacheBuilder = new CacheControl.Builder();
        // noStore stops OkHttp from writing this response to a cache.
        noCacheBuilder.noStore();
        build.cacheControl(noCacheBuilder.build());
        return build.build();
    }

    private void initClient() {
        // Only the first instance builds the client, and later constructors reuse it.
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .build();
        }
    }

    @Override
    public MidasResponse execute4(IRequest request, String methodId) {
        if (null == request) {
            return null;
        }

        Request re = buildRequest(request);
        // A null here means buildRequest failed and has already logged why.
        if (null == re) {
            return null;
        }

        Response response;
        try {

            // Blocks the calling thread until the response arrives; network or timeout failures
            // surface as IOException and return null.
            response = client.newCall(re).execute();
        } catch (IOException e) {
            Log.e(logTag,e.getMessage(),e);
            return null;
        }

        // The response is handed to the wrapper unclosed.
        return new MidasOkhttpResponse(response);
    }

    @Override
    public void enqueue2(IRequest request, MidasRequestHandler handler) {
        Request re = buildRequest(request);
        if (null == re) {
            return;
        }

        client.newCall(re).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closing the body releases the connection back to the shared pool.
                response.body().close();

            }
        });
    }

    @Override
    public void cancelAll2(IRequest request) {
        // Cancels queued and running calls of every instance; the request argument is not
        // consulted.
        client.dispatcher().cancelAll();
    }
}
