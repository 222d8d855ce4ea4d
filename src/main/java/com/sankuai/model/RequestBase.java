package com.sankuai.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the model library's requests: converts the server's JSON response into the data type T
 * that the concrete request binds (e.g. a request extending RequestBase&lt;Deal&gt; gives a Deal).
 */
public abstract class RequestBase<T> implements Request<T> {

    protected final Gson gson = new Gson();

    /**
     * The response's "data" member when the root is an object that has one (the rest of the root,
     * e.g. "serverInfo", is the envelope), else the root itself, read as T.
     */
    public T convert(JsonElement rootElement) throws IOException {
        JsonElement data = rootElement;
        if (rootElement != null && rootElement.isJsonObject() && rootElement.getAsJsonObject().has("data")) {
            data = rootElement.getAsJsonObject().get("data");
        }
        try {
            return gson.fromJson(data, dataType());
        } catch (JsonParseException e) {
            throw new IOException(e);
        }
    }

    /** T as the classes from the concrete request up to this one bind it. */
    protected Type dataType() {
        Map<TypeVariable<?>, Type> bound = new HashMap<TypeVariable<?>, Type>();
        for (Class<?> c = getClass(); c != null && c != RequestBase.class; c = c.getSuperclass()) {
            Type superType = c.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                ParameterizedType p = (ParameterizedType) superType;
                TypeVariable<?>[] vars = ((Class<?>) p.getRawType()).getTypeParameters();
                Type[] args = p.getActualTypeArguments();
                for (int i = 0; i < vars.length; i++) {
                    Type arg = args[i];
                    bound.put(vars[i], bound.containsKey(arg) ? bound.get(arg) : arg);
                }
            }
        }
        Type type = bound.get(RequestBase.class.getTypeParameters()[0]);
        return type == null || type instanceof TypeVariable ? Object.class : type;
    }
}
