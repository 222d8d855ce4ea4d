package com.sankuai.scsx.common;

import android.os.SystemClock;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.interceptors.AndroidInterceptors;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The device's wall clock, as the host gives it to the app: the JVM's clock until the device action
 * TIME: (SystemEvents) sets it, then going on with the time since boot (SystemClock, the start's
 * clock), which TIME: leaves as it was. Robolectric runs
 * System.currentTimeMillis() of the classes it instruments through an interceptor; the Runner
 * instruments the app's wall clock reader (the MSI time API, whose deviceTime the pages read) and has
 * it read this clock, while the framework's calls keep Robolectric's own.
 */
public final class DeviceClock extends Interceptor {

    /** The app's classes that read the device's wall clock through this one. */
    private static final String READER = "com.meituan.msi.api.time.TimeApi";
    private static final StackWalker WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);
    /** How far the device's wall clock is from the JVM's, then, once TIME: set it, from the time since boot. */
    private static volatile long offset;
    private static volatile boolean set;

    private final Interceptor robolectric = new AndroidInterceptors.SystemTimeInterceptor();

    public DeviceClock() {
        super(new MethodRef(System.class, "currentTimeMillis"));
    }

    /** Sets the device's wall clock to {@code millis}; it goes on from there as the time since boot does. */
    static void set(long millis) {
        offset = millis - SystemClock.elapsedRealtime();
        set = true;
    }

    public static long currentTimeMillis() {
        return (set ? SystemClock.elapsedRealtime() : System.currentTimeMillis()) + offset;
    }

    /** Whether the System.currentTimeMillis() being run was called by the app's reader. */
    public static boolean calledByReader() {
        return WALKER.getCallerClass().getName().equals(READER);
    }

    @Override
    public Function<Object, Object> handle(MethodSignature signature) {
        return robolectric.handle(signature);
    }

    @Override
    public MethodHandle getMethodHandle(String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
        MethodHandles.Lookup lookup = MethodHandles.lookup();
        return MethodHandles.guardWithTest(lookup.findStatic(DeviceClock.class, "calledByReader", MethodType.methodType(boolean.class)),
                lookup.findStatic(DeviceClock.class, "currentTimeMillis", type), robolectric.getMethodHandle(name, type));
    }

    /** Robolectric's runner with the device's wall clock. */
    public static final class Runner extends RobolectricTestRunner {

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected Collection<Interceptor> findInterceptors() {
            List<Interceptor> all = new ArrayList<>(super.findInterceptors());
            all.add(new DeviceClock());
            return all;
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .addInstrumentedClass(READER).build();
        }
    }
}
