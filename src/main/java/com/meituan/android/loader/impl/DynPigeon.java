/*
 * Network helpers for the dynamic loader, all sharing one static OkHttpClient. init installs an
 * HttpDns resolver with a fixed host list on that client once; requests made before it use the
 * client's default resolver. downloadFile streams a URL into a file, httpGet returns a body as
 * text, and postPatchRequest sends a file set as JSON. Two builders assemble list request URLs
 * from device and app parameters. isNetworkAvailable checks the active connection.
 */
package com.meituan.android.loader.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.google.gson.Gson;
import com.meituan.android.httpdns.DefaultDnsAdopter;
import com.meituan.android.httpdns.HttpDns;
import com.meituan.android.loader.impl.bean.DDPatchRequestBody;
import com.meituan.met.mercury.delta.apply.DeltaApplierFactory;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class DynPigeon {
    /**
     * Shared by every request here, so setDns in init changes name resolution for all later calls.
     */
    private static OkHttpClient httpClient = new OkHttpClient();

    /**
     * Set once the client's Dns is replaced; later init calls do nothing.
     */
    private static boolean initialized = false;


    public static void init(Context context) {
        if (initialized == false) {
            List<String> hosts = new CopyOnWriteArrayList<>();
            hosts.add("api.example");
            hosts.add("apimobile.example");
            DefaultDnsAdopter adopter = new DefaultDnsAdopter(hosts);
            HttpDns.Builder builder = new HttpDns.Builder().setDnsAdopter(adopter);
            // build receives the context for reading network state and registering the receiver,
            // and fills in the remaining HttpDns defaults.
            HttpDns dns = builder.build(context);
            httpClient.setDns(dns);

            initialized = true;
        }

    }

    public static Boolean downloadFile(String file, File dest, boolean isForce) {
        // An existing file is kept unless isForce is set; in that case true is returned with no
        // network call.
        if (dest != null && dest.exists() && !isForce)
            return true;
        // Deleting first means a non-success response leaves no old copy behind.
        dest.delete();
        try {
            Call call = httpClient.newCall(new Request.Builder().url(file).build());
            Response response = call.execute();
            // A non-success response closes the body, releasing the connection, and returns false.
            if (response.isSuccessful() == false) {
                response.body().close();
                return false;
            }
            // Copies in 4096-byte chunks and stops at the first read that returns 0 or -1.
            final byte[] BUFFER = new byte[4096];
            InputStream stream = response.body().byteStream();
            try {
                OutputStream fileOut = new FileOutputStream(dest);
                try {
                    for (int readSize = stream.read(BUFFER); readSize > 0; readSize = stream.read(BUFFER)) {
                        fileOut.write(BUFFER, 0, readSize);
                    }
                    fileOut.flush();
                } finally {
                    fileOut.close();
                }
            } finally {
                stream.close();
            }
            return true;
        } catch (Throwable e) {
            ThrowableReporter.report3(e);
        }
        return false;
    }

    /**
     * Unlike downloadFile and postPatchRequest, this lets failures escape as IOException: a
     * non-success status closes the body and then throws.
     */
    public static String httpGet(String url) throws IOException {
        Call call = httpClient.newCall(new Request.Builder().url(url).build());
        Response response = call.execute();
        if (response.isSuccessful()) {
            return response.body().string();
        } else {
            response.body().close();
            throw new IOException("request failed");
        }
    }

    static boolean isNetworkAvailable(Context context) {
        // Returns false when the context, the connectivity service or the active network is
        // missing.
        NetworkInfo networkInfo = null;
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null)
                networkInfo = connectivityManager.getActiveNetworkInfo();
        }
        if (networkInfo != null) {
            return networkInfo.isAvailable();
        }
        return false;
    }

    /**
     * Each parameter is appended in its own try block, so a failing provider call drops only that
     * value. The "&name=" prefix written just before it stays in the query. Because every field,
     * the first one included, is preceded by '&', the query begins with "?&".
     */
    static String buildPatchListUrl(DynParamsProvider params) {
        StringBuilder result = new StringBuilder();
        result.append('?');

        try {
            result.append("&");
            result.append("applicationId=");
            result.append("com.example.soloader");
        } catch (Throwable e) {
        }
        try {
            result.append("&");
            result.append("userId=");
            // userId is appended without encoding, so a null id becomes the text "null".
            result.append(params.getUserID(DynLoaderInit.context));
        } catch (Throwable e) {
        }
        try {
            result.append("&");
            result.append("channel=");
            // URLEncoder.encode throws on a null value, which leaves this parameter empty after
            // its "channel=" prefix.
            result.append(URLEncoder.encode(params.getChannel(DynLoaderInit.context)));
        } catch (Throwable e) {
        }
        try {
            result.append("&");
            result.append("robustVersion=");
            result.append(URLEncoder.encode(URLEncoder.encode(String.valueOf(RobustVersion.toVersionCode()))));
        } catch (Throwable e) {
        }
        try {
            result.append("&");
            result.append("apkHash=");
            result.append(URLEncoder.encode(params.getApkHash(DynLoaderInit.context)));
        } catch (Throwable e) {
        }
        try {
            result.append("&");
            result.append("uuid=");
            result.append(URLEncoder.encode(params.getUUID(DynLoaderInit.context)));
        } catch (Throwable e) {
        }
        try {
            result.append("&");
            result.append("appVersion=");
            result.append(URLEncoder.encode(params.getVersionName(DynLoaderInit.context)));
        } catch (Throwable e) {
        }

        try {
            result.append("&");
            result.append("apiLevel");
            result.append("=");
            // The SDK level is numeric and needs no encoding.
            result.append(Build.VERSION.SDK_INT);
        } catch (Throwable e) {
        }
        try {
            result.append("&");
            result.append("dev=");
            result.append(URLEncoder.encode(Build.DEVICE));
        } catch (Throwable e) {
        }
        try {
            result.append("&");
            result.append("devModel=");
            result.append(URLEncoder.encode(Build.MODEL));
        } catch (Throwable e) {
        }
        try {
            result.append("&");
            result.append("brand=");
            result.append(URLEncoder.encode(Build.BRAND));
        } catch (Throwable e) {
        }
        try {
            result.append("&");
            result.append("cpuArc=");
            result.append(URLEncoder.encode(Build.CPU_ABI));
        } catch (Throwable e) {
        }
        try {
            result.append("&");
            result.append("jvmVersion=");
            result.append(URLEncoder.encode(System.getProperty("java.vm.version")));
        } catch (Throwable e) {
        }

        // Patch lists use a fixed base, while buildRobustListUrl takes its base from
        // DynLoaderInit.server().
        return "https://api.example/appupdate/patch/list" + result.toString();
    }


    /**
     * Builds the same query as buildPatchListUrl, field for field; only the base and path differ.
     */
    static String buildRobustListUrl(DynParamsProvider params) {
        StringBuilder result = new StringBuilder();
        result.append('?');

        try {
            result.append("&");
            result.append("applicationId=");
            result.append("com.example.soloader");
        } catch (Throwable e) {
        }
        try {
            result.append("&");
            result.append("userId=");
            result.append(params.getUserID(DynLoaderInit.context));
        } catch (Throwable e) {
        }
        try {
            result.append("&");
            result.append("channel=");
            result.append(URLEncoder.encode(params.getChannel(DynLoaderInit.context)));
        } catch (Throwable e) {
        }
        try {
            result.append("&");
            result.append("robustVersion=");
            result.append(URLEncoder.encode(URLEncoder.encode(String.valueOf(RobustVersion.toVersionCode()))));
        } catch (Throwable e) {
        }
        try {
            result.append("&");
            result.append("apkHash=");
            result.append(URLEncoder.encode(params.getApkHash(DynLoaderInit.context)));
        } catch (Throwable e) {
        }
        try {
            result.append("&");
            result.append("uuid=");
            result.append(URLEncoder.encode(params.getUUID(DynLoaderInit.context)));
        } catch (Throwable e) {
        }
        try {
            result.append("&");
            result.append("appVersion=");
            result.append(URLEncoder.encode(params.getVersionName(DynLoaderInit.context)));
        } catch (Throwable e) {
        }

        try {
            result.append("&");
            result.append("apiLevel");
            result.append("=");
            result.append(Build.VERSION.SDK_INT);
        } catch (Throwable e) {
        }
        try {
            result.append("&");
            result.append("dev=");
            result.append(URLEncoder.encode(Build.DEVICE));
        } catch (Throwable e) {
        }
        try {
            result.append("&");
            result.append("devModel=");
            result.append(URLEncoder.encode(Build.MODEL));
        } catch (Throwable e) {
        }
        try {
            result.append("&");
            result.append("brand=");
            result.append(URLEncoder.encode(Build.BRAND));
        } catch (Throwable e) {
        }
        try {
            result.append("&");
            result.append("cpuArc=");
            result.append(URLEncoder.encode(Build.CPU_ABI));
        } catch (Throwable e) {
        }
        try {
            result.append("&");
            result.append("jvmVersion=");
            result.append(URLEncoder.encode(System.getProperty("java.vm.version")));
        } catch (Throwable e) {
        }

        // DynLoaderInit.server() supplies the scheme and host; the query is appended after the
        // config path.
        return DynLoaderInit.server() + "/config/robust/list" + result.toString();
    }

    /**
     * The JSON body pairs the bundle names from DeltaApplierFactory with the given files and is
     * serialized by Gson. Returns the response text on success, and null on a non-success status
     * or an IOException, so callers must check for null.
     */
    public static String postPatchRequest(String url, Set<DynFile> list) {
        DDPatchRequestBody body = new DDPatchRequestBody();
        body.setBundleNames(DeltaApplierFactory.getBundleNames());
        body.setDynFiles(list);
        Gson gson = new Gson();
        String json = gson.toJson(body);
        RequestBody parmas = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Request request = new Request.Builder()
                .url(url)
                .post(parmas)
                .build();
        try {
            Call call = httpClient.newCall(request);
            Response response = call.execute();
            if (response.isSuccessful()) {
                return response.body().string();
            }
            // Closing the body on failure releases the connection before null is returned.
            response.body().close();
        } catch (IOException e) {
        }
        return null;
    }


}
