/*
 * Replacement entry points for LocationLoaderFactory loader creation. Each one reads the
 * MasterLocator held by the factory through reflection. When it finds one, it builds the loader
 * through an MtLocationLoaderWrapper created with the shared hook tag. Four methods produce
 * Location loaders through the createLoader overloads and four produce MtLocation loaders through
 * the createLocationLoader overloads. They differ only in the strategy, config, looper or provider
 * they forward. When no MasterLocator can be read, each method returns a plain androidx Loader on
 * the given context, so callers still receive a non-null object.
 */
package com.meituan.android.privacy.aop;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import androidx.loader.content.Loader;

import com.meituan.android.common.locate.LoadConfig;
import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.android.common.locate.LocationLoaderFactoryImpl;
import com.meituan.android.common.locate.MasterLocator;
import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.privacy.locate.MtLocationLoaderWrapper;

import java.lang.reflect.Field;

/**
 * AOP hook 对象：LocationLoaderFactory 的 createLoader* / createMtLoader* 方法，
 * 改由 MtLocationLoaderWrapper 创建 Loader。
 */
public class LocationLoaderAOP {
    /**
     * Tag handed to every MtLocationLoaderWrapper this class creates; its text matches the hookTag
     * of the other hook classes in this package.
     */
    static String hookTag = "privacy-hook";

    /**
     * A new wrapper is created on every call, and all eight methods pass null as the first
     * argument to create.
     */
    public static Loader<Location> createLoader(LocationLoaderFactory originClz, Context context, LocationLoaderFactory.LoadStrategy strategy) {
        MasterLocator masterLocator = getMasterLocator(originClz);
        return masterLocator != null ? MtLocationLoaderWrapper.create(null, hookTag, masterLocator).createLoader(context, strategy) : new Loader<>(context);
    }

    /**
     * Same as createLoader, but also forwards the LoadConfig to the matching wrapper overload.
     */
    public static Loader<Location> createLoaderWithConfig(LocationLoaderFactory originClz, Context context, LocationLoaderFactory.LoadStrategy strategy, LoadConfig config) {
        MasterLocator masterLocator = getMasterLocator(originClz);
        return masterLocator != null ? MtLocationLoaderWrapper.create(null, hookTag, masterLocator).createLoader(context, strategy, config) : new Loader<>(context);
    }

    /**
     * Forwards both the config and the Looper, so the wrapper can target the caller's thread
     * instead of its default.
     */
    public static Loader<Location> createLoaderWithLooper(LocationLoaderFactory originClz, Context context, LocationLoaderFactory.LoadStrategy strategy, LoadConfig config, Looper looper) {
        MasterLocator masterLocator = getMasterLocator(originClz);
        return masterLocator != null ? MtLocationLoaderWrapper.create(null, hookTag, masterLocator).createLoader(context, strategy, config, looper) : new Loader<>(context);
    }

    /**
     * Forwards a provider name instead of a config.
     */
    public static Loader<Location> createLoaderForProvider(LocationLoaderFactory originClz, Context context, LocationLoaderFactory.LoadStrategy strategy, String provider) {
        MasterLocator masterLocator = getMasterLocator(originClz);
        return masterLocator != null ? MtLocationLoaderWrapper.create(null, hookTag, masterLocator).createLoader(context, strategy, provider) : new Loader<>(context);
    }

    /**
     * The MtLocation variants call createLocationLoader rather than createLoader and keep the same
     * argument lists as the Location variants above.
     */
    public static Loader<MtLocation> createMtLoader(LocationLoaderFactory originClz, Context context, LocationLoaderFactory.LoadStrategy strategy) {
        MasterLocator masterLocator = getMasterLocator(originClz);
        return masterLocator != null ? MtLocationLoaderWrapper.create(null, hookTag, masterLocator).createLocationLoader(context, strategy) : new Loader<>(context);
    }

    public static Loader<MtLocation> createMtLoaderWithConfig(LocationLoaderFactory originClz, Context context, LocationLoaderFactory.LoadStrategy strategy, LoadConfig config) {
        MasterLocator masterLocator = getMasterLocator(originClz);
        return masterLocator != null ? MtLocationLoaderWrapper.create(null, hookTag, masterLocator).createLocationLoader(context, strategy, config) : new Loader<>(context);
    }

    public static Loader<MtLocation> createMtLoaderWithLooper(LocationLoaderFactory originClz, Context context, LocationLoaderFactory.LoadStrategy strategy, LoadConfig config, Looper looper) {
        MasterLocator masterLocator = getMasterLocator(originClz);
        return masterLocator != null ? MtLocationLoaderWrapper.create(null, hookTag, masterLocator).createLocationLoader(context, strategy, config, looper) : new Loader<>(context);
    }

    public static Loader<MtLocation> createMtLoaderForProvider(LocationLoaderFactory originClz, Context context, LocationLoaderFactory.LoadStrategy strategy,String provider) {
        MasterLocator masterLocator = getMasterLocator(originClz);
        return masterLocator != null ? MtLocationLoaderWrapper.create(null, hookTag, masterLocator).createLocationLoader(context, strategy, provider) : new Loader<>(context);
    }

    /**
     * 通过反射读取 LocationLoaderFactoryImpl 的 masterLocator 字段，失败时返回 null。
     * @param origClz LocationLoaderFactory 的具体实现类实例。
     */
    static MasterLocator getMasterLocator(LocationLoaderFactory origClz) {
        try {
            // The field is looked up on LocationLoaderFactoryImpl. If origClz is another
            // LocationLoaderFactory implementation, field.get throws IllegalArgumentException, and
            // the catch below turns that into null.
            Field field = LocationLoaderFactoryImpl.class.getDeclaredField("masterLocator");
            // Lets field.get read the field even when it is not public.
            field.setAccessible(true);
            Object object = field.get(origClz);
            // A null field value, or a value of another type, falls through to the null return.
            if(object instanceof MasterLocator) {
                return (MasterLocator) object;
            }
        } catch (Throwable ignored) {}
        return null;
    }
}
