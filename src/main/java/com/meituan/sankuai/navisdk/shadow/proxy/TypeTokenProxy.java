/*
 * Returns the reflected Type for HashSet<String>, captured by an anonymous Gson TypeToken subclass
 * so that the generic argument is kept for deserialization.
 */
package com.meituan.sankuai.navisdk.shadow.proxy;

import androidx.annotation.Keep;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashSet;

@Keep
public class TypeTokenProxy {
    public static Type hashSetStringType(){
        return new TypeToken<HashSet<String>>() {
        }.getType();
    }
}
