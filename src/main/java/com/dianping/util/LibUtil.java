/*
 * Uses a private Runtime method, chosen by API level, to resolve a native library by name against
 * a chosen class's ClassLoader. The method returns true only if the reflective call returns
 * normally. The reflection failures it catches, and native-load errors wrapped by invoke, become
 * false.
 */
package com.dianping.util;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LibUtil {
    // Loads a native library through the given class's loader via Runtime's hidden methods.
    public static boolean loadLibrary(String lib,Class owner) {
        boolean result=false;
            try {
                ClassLoader classLoader = owner.getClassLoader();
                Method loadLibary;
                // Above API 24 (N) the method is loadLibrary0 with the loader first; on N and
                // below it is loadLibrary with the name first, so the argument order differs per
                // branch.
                if(Build.VERSION.SDK_INT >Build.VERSION_CODES.N){
                    loadLibary = java.lang.Runtime.class.getDeclaredMethod("loadLibrary0",
                            new Class[]{ClassLoader.class,String.class });
                    // Needed because neither Runtime method is public.
                    loadLibary.setAccessible(true);
                    Object params[] = { classLoader,lib};
                    loadLibary.invoke(Runtime.getRuntime(), params);
                }else{
                    loadLibary = java.lang.Runtime.class.getDeclaredMethod("loadLibrary",
                            new Class[]{String.class,ClassLoader.class });
                    loadLibary.setAccessible(true);
                    Object params[] = { lib, classLoader};
                    loadLibary.invoke(Runtime.getRuntime(), params);
                }
                // Reached only when invoke returned without throwing.
                result = true;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                // An error raised by the load itself, such as UnsatisfiedLinkError, arrives here
                // wrapped and leaves the result false.
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        return result;
        }

}
