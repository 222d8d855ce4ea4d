/*
 * Adds a provider's shared parameters to each outgoing request before passing it down the chain.
 * intercept asks the provider for the map using the request URL. If the map is null or empty, the
 * request goes on as it is. Otherwise it goes through addDefaultParams, which puts parameters into
 * the query string for GET and into the body for every other method. Body handling rebuilds
 * multipart forms part by part, and turns missing, empty or form bodies into a FormBody. In both
 * cases a parameter whose name the request already sends is left out, so the request's own value
 * wins.
 */
package com.meituan.banma.matrix.wifi.net.interceptor;

import android.text.TextUtils;

import com.meituan.banma.matrix.wifi.utils.CollectionUtils;
import com.meituan.banma.matrix.wifi.utils.ReflectUtils;
import com.meituan.banma.matrix.wifi.utils.UrlUtils;
import com.sankuai.meituan.retrofit2.FormBody;
import com.sankuai.meituan.retrofit2.Headers;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.MultipartBody;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 向请求中添加公共参数
 */
public class DefaultParamsInterceptor implements Interceptor {

    /**
     * Supplies the shared parameters for a given request URL; an empty map leaves the request
     * unchanged.
     */
    public interface IDefaultParamsProvider {
        Map<String, String> getDefaultParams(String url);
    }

    private IDefaultParamsProvider paramsProvider;

    public DefaultParamsInterceptor(IDefaultParamsProvider provider) {
        paramsProvider = provider;
    }

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The provider is called once per request, with the URL as it was before any parameters
        // were added.
        Map<String, String> defaultParams = paramsProvider.getDefaultParams(request.url());
        CollectionUtils.normalize(defaultParams);
        // Null or empty means there is nothing to add, so the original request goes on untouched.
        if (defaultParams == null || defaultParams.isEmpty()) {
            return chain.proceed(request);
        }

        request = addDefaultParams(request, defaultParams);
        return chain.proceed(request);
    }

    /**
     * 添加公共参数：GET请求加到Query中，其余加到Body中
     */
    Request addDefaultParams(Request request, Map<String, String> defaultParams) {
        // The comparison is case-sensitive, so only an exact "GET" goes to the query; HEAD, DELETE
        // and similar methods get body parameters.
        if ("GET".equals(request.method())) {
            request = addQueryParams(request, defaultParams);
        } else {
            request = addBodyParams(request, defaultParams);
        }
        return request;
    }

    /**
     * 向Query中添加参数
     */
    private Request addQueryParams(Request request, Map<String, String> defaultParams) {
        String orignUrl = request.url();

        String url = UrlUtils.appendQueryParameters(orignUrl, defaultParams);

        return request.newBuilder()
                .url(url)
                .build();
    }

    /**
     * 向Body中添加参数
     */
    private Request addBodyParams(Request request, Map<String, String> defaultParams) {
        // There are three routes here. A body that is present, non-empty and not a FormBody is
        // rewritten only if it is multipart, and is otherwise left as is. A missing body, a
        // zero-length body or a FormBody falls to the else branch and becomes a FormBody. A
        // contentLength of -1 (unknown) counts as non-empty.
        if (request.body() != null && request.body().contentLength() != 0 && !(request.body() instanceof FormBody)) {
            if (request.body() instanceof MultipartBody) {
                List<String> formNames = new ArrayList<>();

                // The rebuilt body always uses the form type, whatever type the original multipart
                // body declared.
                MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

                MultipartBody multipartBody = (MultipartBody) request.body();

                // 使用反射的方式取MultipartBody中的Parts内容
                Object objectFieldParts = ReflectUtils.getFieldValueOf(multipartBody, "parts");
                // If the reflected field is null or not a List, the request is returned unchanged
                // with no parameters added.
                if (objectFieldParts != null) {
                    if (objectFieldParts instanceof List) {
                        List<MultipartBody.Part> fieldParts = (List<MultipartBody.Part>) objectFieldParts;

                        for (int i = 0; i < fieldParts.size(); i++) {
                            if (fieldParts.get(i) instanceof MultipartBody.Part) {
                                MultipartBody.Part part = fieldParts.get(i);
                                // Every original part is copied in its original order before any
                                // defaults are appended after them.
                                multipartBodyBuilder.addPart(part);

                                Headers headers = (Headers) ReflectUtils.getFieldValueOf(part, "headers");
                                // Only parts whose Content-Disposition contains " name=" are
                                // counted as existing form fields; a file part still counts by its
                                // name.
                                if (headers != null && headers.get("Content-Disposition") != null && headers.get("Content-Disposition").contains(" name=")) {
                                    String contentDispositionCompose = headers.get("Content-Disposition");

                                    // Example: form-data; name="uid"; filename="a.txt" splits into
                                    // form-data, name="uid" and filename="a.txt"; the name pair
                                    // yields uid once quotes are stripped, and the loop stops
                                    // there.
                                    String[] kvcList = TextUtils.split(contentDispositionCompose, "; ");

                                    if (kvcList != null && kvcList.length != 0) {
                                        for (int j = 0; j < kvcList.length; j++) {
                                            // Splitting on = means a name value that itself
                                            // contains = gives more than two pieces and is not
                                            // recorded.
                                            String[] kv = TextUtils.split(kvcList[j], "=");

                                            if (kv != null && kv.length == 2 && TextUtils.equals(kv[0], "name") && !TextUtils.isEmpty(kv[1])) {
                                                formNames.add(kv[1].replace("\"", ""));
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        //单独处理defaultParams
                        for (Map.Entry<String, String> entry : defaultParams.entrySet()) {
                            // Defaults whose name matches an existing part are dropped, so the
                            // caller's part wins.
                            if (formNames.contains(entry.getKey())) continue;
                            // Each remaining default becomes a UTF-8 text/plain form part with no
                            // filename.
                            RequestBody defaultRequestBody = RequestBodyBuilder.build(entry.getValue().getBytes(Charset.forName("UTF-8")), "text/plain; charset=utf-8");
                            multipartBodyBuilder.addPart(MultipartBody.Part.createFormData(entry.getKey(), null, defaultRequestBody));
                        }

                        Request.Builder builder = request.newBuilder();
                        builder.body(multipartBodyBuilder.build());
                        request = builder.build();
                    }

                }

            }
        } else {
            // Names already in the form, kept so that defaults never add a duplicate field.
            List<String> formNames = new ArrayList<>();
            FormBody.Builder formBuilder = new FormBody.Builder();
            // Fields of an existing FormBody are copied first, in order; a null or zero-length
            // body of another type contributes nothing and is replaced.
            if (request.body() instanceof FormBody) {
                FormBody formBody = (FormBody) request.body();
                for (int i = 0; i < formBody.size(); i++) {
                    formBuilder.add(formBody.name(i), formBody.value(i));
                    formNames.add(formBody.name(i));
                }
            }

            // Example: form a=1 with defaults {a=9, b=2} ends with the fields a=1 and b=2.
            for (Map.Entry<String, String> entry : defaultParams.entrySet()) {
                if (formNames.contains(entry.getKey()))
                    continue;
                formBuilder.add(entry.getKey(), entry.getValue());
            }

            request = request.newBuilder()
                    .body(formBuilder.build())
                    .build();
        }

        return request;
    }
}
