/*
 * Reads the runtime annotations on a service interface method to decide how each request is
 * handled: whether it is reported, signed, gets default params or queries, which channel it uses,
 * and which URL path it targets. The boolean checks return true when the method is null or lacks
 * the annotation, and otherwise return the annotation's value. buildUrlPath takes the path from
 * the first GET/POST/PUT/DELETE annotation with a non-empty value and fills its {name}
 * placeholders from @Path arguments. When there is no such path, it falls back to the path of the
 * @Url argument. All members are static and keep no state.
 */
package com.meituan.banma.matrix.wifi.net;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.meituan.banma.matrix.wifi.net.annotation.CatReport;
import com.meituan.banma.matrix.wifi.net.annotation.CipForce;
import com.meituan.banma.matrix.wifi.net.annotation.CipPostFailOverForce;
import com.meituan.banma.matrix.wifi.net.annotation.ConnectionType;
import com.meituan.banma.matrix.wifi.net.annotation.HttpForce;
import com.meituan.banma.matrix.wifi.net.annotation.Signature;
import com.meituan.banma.matrix.wifi.net.annotation.WithDefaultParams;
import com.meituan.banma.matrix.wifi.net.annotation.WithDefaultQueries;
import com.meituan.banma.matrix.wifi.utils.UrlUtils;
import com.sankuai.meituan.retrofit2.http.DELETE;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.PUT;
import com.sankuai.meituan.retrofit2.http.Path;
import com.sankuai.meituan.retrofit2.http.Url;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

/**
 * 解析service方法上的注解
 */
public class ServiceMethodParser {
    /**
     * CatReport注解判断当前请求是否需要上报cat
     * 默认需要上报
     *
     * @return CatReport.value
     */
    public static boolean shouldReportCat(@NonNull Method method) {
        // The null check makes a null method return the default of true instead of throwing, even
        // though the parameter is marked @NonNull.
        if (method != null && method.isAnnotationPresent(CatReport.class)) {
            return method.getAnnotation(CatReport.class).value();
        }
        return true;
    }

    /**
     * 根据HttpForce、CipForce和CipPostFailOverForce注解获取通道类型
     */
    public static @ConnectionType
    int getConnectionType(@NonNull Method method) {
        // Priority follows array order: whichever of HttpForce, CipForce or CipPostFailOverForce
        // appears first in getAnnotations() decides the channel, and the other two are ignored.
        if (method != null && method.getAnnotations() != null) {
            for (Annotation annotation : method.getAnnotations()) {
                if (annotation instanceof HttpForce) {
                    return ConnectionType.CONNECTION_TYPE_HTTP;
                }
                if (annotation instanceof CipForce) {
                    return ConnectionType.CONNECTION_TYPE_CIP;
                }
                if (annotation instanceof CipPostFailOverForce) {
                    return ConnectionType.CONNECTION_TYOE_CIP_POST_FAIL_OVER;
                }
            }
        }
        // With none of the three force annotations, or with a null method, the result is 0, the
        // configuration default.
        return ConnectionType.CONNECTION_TYPE_CONFIG;
    }

    /**
     * Signature注解判断当前请求是否需要签名
     * 默认需要签名
     *
     * @return Signature.value()
     */
    public static boolean shouldSign(@NonNull Method method) {
        // Signature declares no default, so an annotated method always states its choice; only a
        // missing annotation falls back to signing.
        if (method != null && method.isAnnotationPresent(Signature.class)) {
            return method.getAnnotation(Signature.class).value();
        }
        return true;
    }

    /**
     * WithDefaultParams注解判断当前请求是否需要添加默认参数
     * 默认需要添加
     */
    public static boolean shouldAddDefaultParams(@NonNull Method method) {
        if (method != null && method.isAnnotationPresent(WithDefaultParams.class)) {
            return method.getAnnotation(WithDefaultParams.class).value();
        }
        return true;
    }

    /**
     * Same rule for WithDefaultQueries: the queries are added unless the annotation is present
     * with value false.
     */
    public static boolean shouldAddDefaultQueries(@NonNull Method method) {
        if (method != null && method.isAnnotationPresent(WithDefaultQueries.class)) {
            return method.getAnnotation(WithDefaultQueries.class).value();
        }
        return true;
    }

    /**
     * 根据注解值和参数 组装真实URL请求路径中的请求参数
     */
    private static String replacePathParams(String path, Annotation[][] parameterAnnotations, Object[] args) {
        // Fills each placeholder from its @Path argument, e.g. "/order/{id}" with @Path("id") and
        // argument 42 gives "/order/42"; null arguments are skipped.
        if (!TextUtils.isEmpty(path) && parameterAnnotations != null && parameterAnnotations.length != 0) {
            String param = "";
            String path_param = "";
            // Index i walks parameters and arguments in step, so args must be non-null and at
            // least as long as the parameter list whenever any parameter carries annotations.
            for (int i = 0; i < parameterAnnotations.length; i++) {
                if (parameterAnnotations[i] != null && parameterAnnotations[i].length != 0) {
                    for (Annotation an : parameterAnnotations[i]) {
                        if (an instanceof Path && args[i] != null) {
                            param = ((Path) an).value();
                            path_param = args[i].toString();
                            if (!TextUtils.isEmpty(param) && !TextUtils.isEmpty(path_param)) {
                                // String.replace swaps every occurrence of the placeholder. An
                                // argument whose toString() is empty leaves the placeholder
                                // untouched, and so does a @Path name missing from the path.
                                path = path.replace("{" + param + "}", path_param);
                            }
                        }
                    }
                }
            }
        }
        return path;
    }

    /**
     * 参数是url，获取url中的path
     *
     * @param parameterAnnotations 方法参数注解
     * @param args                 原请求参数
     */
    private static String resolveUrlArg(Annotation[][] parameterAnnotations, Object[] args) {
        if (parameterAnnotations != null && parameterAnnotations.length != 0) {
            for (int i = 0; i < parameterAnnotations.length; i++) {
                if (parameterAnnotations[i] != null && parameterAnnotations[i].length != 0) {
                    for (Annotation an : parameterAnnotations[i]) {
                        // The first parameter that carries @Url and has a non-null argument wins,
                        // and only the path part of that URL, as returned by UrlUtils.getPath, is
                        // kept.
                        if (an instanceof Url && args[i] != null) {
                            return UrlUtils.getPath(args[i].toString());
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * 根据具体的注解，获取真实路径值
     *
     * @return 路径值
     */
    private static String getMethodPath(Annotation an) {
        // Annotations other than these four HTTP verbs yield "", so findRequestPath skips them and
        // keeps scanning.
        if (an instanceof GET) {
            return ((GET) an).value();
        } else if (an instanceof POST) {
            return ((POST) an).value();
        } else if (an instanceof PUT) {
            return ((PUT) an).value();
        } else if (an instanceof DELETE) {
            return ((DELETE) an).value();
        }
        return "";
    }

    /**
     * 根据method注解获取请求url的path
     *
     * @return url的path
     */
    private static String findRequestPath(Annotation annotations[]) {
        // Returns the first non-empty verb path, so an @GET("") annotation is passed over as if it
        // were absent.
        String path = "";
        if (annotations != null && annotations.length != 0) {
            for (Annotation an : annotations) {
                path = getMethodPath(an);
                if (!TextUtils.isEmpty(path)) {
                    return path;
                }
            }
        }
        return path;
    }

    /**
     * 获取完整的URL请求路径值
     *
     * @return 完整的URL请求路径值
     */
    public static String buildUrlPath(@NonNull Method method, Object[] args) {
        if (method == null) {
            return "";
        }
        Annotation[] annotations = method.getAnnotations();
        Annotation[][] parameterAnnotations = method.getParameterAnnotations();
        // Worked example: @GET("order/{id}") with a @Path("id") argument of 7 becomes "order/7",
        // and the check below turns it into "/order/7".
        String path = findRequestPath(annotations);
        String urlPath;
        if (TextUtils.isEmpty(path)) {
            // get path from parameters if method annotation is not exist
            urlPath = resolveUrlArg(parameterAnnotations, args);
        } else {
            // relace path param by annotation
            urlPath = replacePathParams(path, parameterAnnotations, args);
        }
        // The slash is only prepended to a non-empty result, so "" comes back when neither a verb
        // annotation nor a @Url argument supplies a path.
        if (!TextUtils.isEmpty(urlPath) && !urlPath.startsWith("/")) {
            return "/" + urlPath;
        } else {
            return urlPath;
        }
    }
}
