/*
 * get handles Observable, Single and Completable return types and returns null for any other. For
 * a handled type it picks a result mode and builds an SaRxJavaCallAdapter from the element type,
 * the optional scheduler and the single and completable flags. The checks run in a fixed order,
 * with Response first and the general RESULT case last, so more specific element types win.
 * getParameterUpperBound and getRawType reduce generic types to the class that is compared.
 */
package com.sankuai.saas.foundation.network.calladapter;

import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.sankuai.meituan.retrofit2.CallAdapter;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.saas.foundation.network.internal.ApiResult;

import java.lang.annotation.Annotation;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

import rx.Completable;
import rx.Observable;
import rx.Scheduler;
import rx.Single;

/**
 * Adapts service methods returning Observable, Single or Completable. The element type picks how
 * far the response is unwrapped: Response keeps the raw response, ResponseBody, String,
 * JsonElement and Object take the body as it is, ApiResult takes the checked result, Void only
 * completes, and any other type is read as the data of a successful ApiResult.
 */
public final class SaRxJavaCallAdapterFactory extends CallAdapter.Factory {

    /**
     * Null when the factory is built by create; it is passed to every adapter made here.
     */
    @Nullable
    private final Scheduler scheduler;

    private SaRxJavaCallAdapterFactory(@Nullable Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    /**
     * Calls run on the thread that subscribes.
     */
    public static SaRxJavaCallAdapterFactory create() {
        return new SaRxJavaCallAdapterFactory(null);
    }

    /**
     * Calls are subscribed on the given scheduler.
     */
    public static SaRxJavaCallAdapterFactory createWithScheduler(Scheduler scheduler) {
        // A null scheduler is refused, so only create yields a factory without one.
        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        return new SaRxJavaCallAdapterFactory(scheduler);
    }

    @Override
    public CallAdapter<?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        Class<?> rawType = getRawType(returnType);
        boolean isSingle = rawType == Single.class;
        boolean isCompletable = rawType == Completable.class;
        if (rawType != Observable.class && !isSingle && !isCompletable) {
            return null;
        }
        if (isCompletable) {
            // Completable has no type argument, so it is handled before the parameterized check,
            // with Void, the VOID mode, the completable flag set and the single flag cleared.
            return new SaRxJavaCallAdapter(Void.class, scheduler, NetResultType.VOID, false, true);
        }
        // A raw Observable or Single carries no element type, so it is refused with a message that
        // names the expected form.
        if (!(returnType instanceof ParameterizedType)) {
            String name = isSingle ? "Single" : "Observable";
            throw new IllegalStateException(name + " return type must be parameterized as "
                    + name + "<Foo> or " + name + "<? extends Foo>");
        }
        // The wildcard's upper bound is used, so Observable<? extends Foo> is read as Foo.
        Type elementType = getParameterUpperBound((ParameterizedType) returnType);
        Class<?> rawElementType = getRawType(elementType);

        if (rawElementType == Response.class) {
            // A raw Response has no body type, so it is refused. For Response<Foo>, Foo is the
            // type given to the adapter.
            if (!(elementType instanceof ParameterizedType)) {
                throw new IllegalStateException("Response must be parameterized as Response<Foo> or Response<? extends Foo>");
            }
            return new SaRxJavaCallAdapter(getParameterUpperBound((ParameterizedType) elementType),
                    scheduler, NetResultType.RESPONSE, isSingle, false);
        }
        if (rawElementType == Void.class) {
            return new SaRxJavaCallAdapter(Void.class, scheduler, NetResultType.VOID, isSingle, false);
        }
        if (rawElementType == ApiResult.class) {
            return new SaRxJavaCallAdapter(elementType, scheduler, NetResultType.API_RESULT, isSingle, false);
        }
        // isAssignableFrom also admits subclasses of JsonElement such as JsonObject, while the
        // other classes must match exactly.
        if (rawElementType == ResponseBody.class || rawElementType == String.class
                || JsonElement.class.isAssignableFrom(rawElementType) || rawElementType == Object.class) {
            return new SaRxJavaCallAdapter(elementType, scheduler, NetResultType.RESPONSE_BODY, isSingle, false);
        }
        // Every element type not matched above falls through to RESULT, including List<Foo> and
        // array types.
        return new SaRxJavaCallAdapter(elementType, scheduler, NetResultType.RESULT, isSingle, false);
    }

    private static Type getParameterUpperBound(ParameterizedType type) {
        // Only the first type argument is read, which suits Observable, Single and Response, since
        // each takes one.
        Type paramType = type.getActualTypeArguments()[0];
        if (paramType instanceof WildcardType) {
            // For ? extends Foo the first upper bound is Foo, and for a plain ? or ? super Foo it
            // is Object, so Observable<?> ends in the RESPONSE_BODY mode.
            return ((WildcardType) paramType).getUpperBounds()[0];
        }
        return paramType;
    }

    private static Class<?> getRawType(Type type) {
        if (type instanceof Class<?>) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        if (type instanceof GenericArrayType) {
            Type componentType = ((GenericArrayType) type).getGenericComponentType();
            // The array class comes from an empty array of the component's raw type, so
            // List<String>[] gives List[].class.
            return java.lang.reflect.Array.newInstance(getRawType(componentType), 0).getClass();
        }
        if (type instanceof TypeVariable || type instanceof WildcardType) {
            // Type variables and wildcards reduce to Object, so Observable<T> takes the body as it
            // is.
            return Object.class;
        }
        throw new IllegalArgumentException("Unexpected type " + type);
    }
}
