/*
 * Reads one interface method's annotations once and then builds a request from each set of call
 * arguments. The constructor scans the method annotations to fix the HTTP verb, relative URL, body
 * flag, multipart or form mode and fixed headers. It then asks Retrofit for a call adapter from
 * the return type and a response converter for that adapter's response type. toRequest walks every
 * argument through its parameter annotations, builds the URL, query, headers and body, and
 * resolves the URL against retrofit.baseUrl. toResponse applies the response converter to a body.
 */
package com.sankuai.meituan.retrofit2;

import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.DELETE;
import com.sankuai.meituan.retrofit2.http.Field;
import com.sankuai.meituan.retrofit2.http.FieldMap;
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.HEAD;
import com.sankuai.meituan.retrofit2.http.HeaderMap;
import com.sankuai.meituan.retrofit2.http.Multipart;
import com.sankuai.meituan.retrofit2.http.PATCH;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.PUT;
import com.sankuai.meituan.retrofit2.http.Part;
import com.sankuai.meituan.retrofit2.http.Path;
import com.sankuai.meituan.retrofit2.http.Query;
import com.sankuai.meituan.retrofit2.http.QueryMap;
import com.sankuai.meituan.retrofit2.http.Url;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One interface method, read once from its annotations: how to build its request from the
 * arguments and how to convert the response body.
 */
final class ServiceMethod<T> {
    final Retrofit retrofit;
    final Method method;
    final CallAdapter<?> callAdapter;
    final Type responseType;
    final Converter<ResponseBody, ?> responseConverter;
    private final Annotation[] methodAnnotations;
    private final Annotation[][] parameterAnnotations;
    private final Type[] parameterTypes;
    /**
     * These five fields are set only while the constructor parses annotations.
     */
    private String httpMethod;
    private String relativeUrl;
    private boolean hasBody;
    private boolean isMultipart;
    private boolean isFormEncoded;
    private final Headers.Builder fixedHeaders = new Headers.Builder();

    ServiceMethod(Retrofit retrofit, Method method) {
        this.retrofit = retrofit;
        this.method = method;
        this.methodAnnotations = method.getAnnotations();
        this.parameterAnnotations = method.getParameterAnnotations();
        this.parameterTypes = method.getGenericParameterTypes();
        for (Annotation annotation : methodAnnotations) {
            parseMethodAnnotation(annotation);
        }
        // A method with no verb annotation fails when its ServiceMethod is built, not when it is
        // called.
        if (httpMethod == null) {
            throw new IllegalArgumentException("HTTP method annotation is required (e.g., @GET, @POST, etc.) on " + method);
        }
        // The adapter comes first because its responseType decides which response converter is
        // chosen.
        this.callAdapter = retrofit.callAdapter(method.getGenericReturnType(), methodAnnotations);
        this.responseType = callAdapter.responseType();
        this.responseConverter = retrofit.responseBodyConverter(responseType, methodAnnotations);
    }

    /**
     * Annotations not listed here are ignored.
     */
    private void parseMethodAnnotation(Annotation annotation) {
        if (annotation instanceof GET) {
            // POST, PUT and PATCH set hasBody; GET, DELETE and HEAD do not.
            setHttpMethod("GET", ((GET) annotation).value(), false);
        } else if (annotation instanceof POST) {
            setHttpMethod("POST", ((POST) annotation).value(), true);
        } else if (annotation instanceof PUT) {
            setHttpMethod("PUT", ((PUT) annotation).value(), true);
        } else if (annotation instanceof DELETE) {
            setHttpMethod("DELETE", ((DELETE) annotation).value(), false);
        } else if (annotation instanceof HEAD) {
            setHttpMethod("HEAD", ((HEAD) annotation).value(), false);
        } else if (annotation instanceof PATCH) {
            setHttpMethod("PATCH", ((PATCH) annotation).value(), true);
        } else if (annotation instanceof Multipart) {
            isMultipart = true;
        } else if (annotation instanceof FormUrlEncoded) {
            isFormEncoded = true;
        } else if (annotation instanceof com.sankuai.meituan.retrofit2.http.Headers) {
            for (String line : ((com.sankuai.meituan.retrofit2.http.Headers) annotation).value()) {
                fixedHeaders.addLine(line);
            }
        }
    }

    private void setHttpMethod(String httpMethod, String value, boolean hasBody) {
        // A second verb annotation, such as @GET together with @POST, throws.
        if (this.httpMethod != null) {
            throw new IllegalArgumentException("Only one HTTP method is allowed on " + method);
        }
        this.httpMethod = httpMethod;
        this.relativeUrl = value;
        this.hasBody = hasBody;
    }

    @SuppressWarnings("unchecked")
    Request toRequest(Object[] args) throws java.io.IOException {
        // @Url replaces this whole value; a null @Url argument leaves null, which later resolves
        // to the base url.
        String url = relativeUrl;
        StringBuilder query = new StringBuilder();
        Headers.Builder headers = new Headers.Builder().addAll(fixedHeaders.build().getHeaders());
        RequestBody body = null;
        // The multipart builder and form buffer exist only when the method has @Multipart or
        // @FormUrlEncoded; otherwise @Part and @Field arguments are skipped.
        MultipartBody.Builder multipart = isMultipart ? new MultipartBody.Builder().setType(MultipartBody.FORM) : null;
        StringBuilder form = isFormEncoded ? new StringBuilder() : null;
        // Null args, as for a method with no parameters, gives zero iterations.
        int count = args == null ? 0 : args.length;
        for (int i = 0; i < count; i++) {
            Object value = args[i];
            // A parameter may carry several annotations, and each one is applied in turn.
            for (Annotation annotation : parameterAnnotations[i]) {
                if (annotation instanceof Url) {
                    url = value == null ? null : String.valueOf(value);
                } else if (annotation instanceof Path) {
                    String name = ((Path) annotation).value();
                    // Every "{name}" occurrence is replaced by the string-converted, encoded
                    // value: @Path("id") with "a b" puts "a%20b" in place of "{id}".
                    url = url.replace("{" + name + "}", encode(stringOf(value, i)));
                } else if (annotation instanceof Query) {
                    // Null values are left out of the query entirely.
                    if (value != null) {
                        appendPair(query, ((Query) annotation).value(), stringOf(value, i));
                    }
                } else if (annotation instanceof QueryMap) {
                    if (value != null) {
                        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                            // Entries with null values are skipped; keys go through
                            // String.valueOf.
                            if (entry.getValue() != null) {
                                appendPair(query, String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                            }
                        }
                    }
                } else if (annotation instanceof com.sankuai.meituan.retrofit2.http.Header) {
                    if (value != null) {
                        headers.add(((com.sankuai.meituan.retrofit2.http.Header) annotation).value(), String.valueOf(value));
                    }
                } else if (annotation instanceof HeaderMap) {
                    if (value != null) {
                        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                            if (entry.getValue() != null) {
                                headers.add(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                            }
                        }
                    }
                } else if (annotation instanceof Field) {
                    if (value != null && form != null) {
                        appendPair(form, ((Field) annotation).value(), stringOf(value, i));
                    }
                } else if (annotation instanceof FieldMap) {
                    if (value != null && form != null) {
                        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                            if (entry.getValue() != null) {
                                appendPair(form, String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                            }
                        }
                    }
                } else if (annotation instanceof Part) {
                    if (value != null && multipart != null) {
                        // A ready MultipartBody.Part or RequestBody is used as given; any other
                        // value goes through the request body converter and is added as a
                        // form-data part with a null file name.
                        if (value instanceof MultipartBody.Part) {
                            multipart.addPart((MultipartBody.Part) value);
                        } else {
                            RequestBody partBody = value instanceof RequestBody ? (RequestBody) value
                                    : retrofit.requestBodyConverter(parameterTypes[i],
                                    parameterAnnotations[i], methodAnnotations).convert(value);
                            multipart.addFormDataPart(((Part) annotation).value(), null, partBody);
                        }
                    }
                } else if (annotation instanceof Body) {
                    // A null @Body throws; with several @Body parameters the last one wins.
                    if (value == null) {
                        throw new IllegalArgumentException("Body parameter value must not be null.");
                    }
                    body = value instanceof RequestBody ? (RequestBody) value
                            : retrofit.requestBodyConverter(parameterTypes[i],
                            parameterAnnotations[i], methodAnnotations).convert(value);
                }
            }
        }
        String fullUrl = resolve(retrofit.baseUrl, url == null ? "" : url);
        if (query.length() > 0) {
            // Joins with "&" when the url already has a query: "users?sort=asc" plus "page=2"
            // gives "users?sort=asc&page=2".
            fullUrl = fullUrl + (fullUrl.indexOf('?') >= 0 ? "&" : "?") + query;
        }
        // A multipart or form body is built last, so it takes the place of any @Body value.
        if (multipart != null) {
            body = multipart.build();
        } else if (form != null) {
            body = RequestBodyBuilder.build(form.toString(), "application/x-www-form-urlencoded");
        }
        // POST, PUT and PATCH with nothing to send still get an empty byte body.
        if (body == null && hasBody) {
            body = RequestBodyBuilder.build(new byte[0], null);
        }
        return new Request.Builder()
                .url(fullUrl)
                .method(httpMethod)
                .headers(headers.build().getHeaders())
                .body(body)
                .build();
    }

    Object toResponse(ResponseBody body) throws java.io.IOException {
        return responseConverter.convert(body);
    }

    @SuppressWarnings("unchecked")
    private String stringOf(Object value, int index) throws java.io.IOException {
        // The string converter is chosen per call from the parameter's type and annotations.
        return retrofit.stringConverter(parameterTypes[index], parameterAnnotations[index])
                .convert(value);
    }

    private static void appendPair(StringBuilder target, String name, String value) {
        // "&" goes only between pairs: appending a=1 and then b=2 gives "a=1&b=2".
        if (target.length() > 0) {
            target.append('&');
        }
        target.append(encode(name)).append('=').append(encode(value));
    }

    private static String encode(String value) {
        try {
            // URLEncoder does form encoding, which turns a space into "+"; that is rewritten to
            // "%20" so the value also reads correctly in a path. UTF-8 is a charset every JVM must
            // support.
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * An absolute url is used as it is; a relative one is resolved against the base url.
     */
    static String resolve(String baseUrl, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        if (url.isEmpty()) {
            return baseUrl;
        }
        return URI.create(baseUrl.endsWith("/") || url.startsWith("/") ? baseUrl : baseUrl + "/").resolve(url).toString();
    }

    /**
     * A raw Call return type throws; Call<? extends Foo> yields Foo.
     */
    static Type callResponseType(Type returnType) {
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalArgumentException("Call return type must be parameterized as Call<Foo> or Call<? extends Foo>");
        }
        return Utils.getParameterUpperBound(0, (ParameterizedType) returnType);
    }
}
