package com.meituan.msi.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.meituan.msi.annotations.MsiParamChecker;
import com.meituan.msi.bean.BroadcastEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Map;

/**
 * Reads and checks the parameters pages send.
 */
public class ParamChekUtil {
    private static final Gson GSON = new Gson();

    /**
     * Parses JSON into the given type (a class or a generic type); throws on malformed JSON.
     */
    public static Object fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    /**
     * Reads a request the container sent as a map of its fields.
     */
    public static Object fromJson(Map<String, Object> params, Type type) {
        return GSON.fromJson(GSON.toJsonTree(params), type);
    }

    /**
     * An event's data as the text the container receives.
     */
    public static String serializeEvent(BroadcastEvent event) {
        return GSON.toJson(event);
    }

    /**
     * Data as text: a string as it is, anything else as JSON.
     */
    public static String checkParam(Object data) {
        return data instanceof String ? (String) data : GSON.toJson(data);
    }

    /**
     * Reads the call's arguments into the API's request type and checks the fields marked
     * {@link MsiParamChecker}: required, minimum, allowed values.
     */
    public static <T> ParseResult<T> parse(JsonElement args, Class<T> type) {
        if (args == null || args.isJsonNull()) {
            // No arguments: the API gets no body and answers that itself.
            return ParseResult.success(null);
        }
        T value;
        try {
            value = GSON.fromJson(args, type);
        } catch (RuntimeException e) {
            return ParseResult.fail("param parse error: " + e.getMessage());
        }
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                MsiParamChecker checker = field.getAnnotation(MsiParamChecker.class);
                if (checker == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                Object fieldValue;
                try {
                    field.setAccessible(true);
                    fieldValue = field.get(value);
                } catch (IllegalAccessException e) {
                    return ParseResult.fail(field.getName() + " is not readable");
                }
                if (fieldValue == null) {
                    if (checker.required()) {
                        return ParseResult.fail(field.getName() + " is required");
                    }
                    continue;
                }
                if (fieldValue instanceof Number && ((Number) fieldValue).doubleValue() < checker.min()) {
                    return ParseResult.fail(field.getName() + " is less than " + checker.min());
                }
                if (checker.in().length > 0 && !Arrays.asList(checker.in()).contains(String.valueOf(fieldValue))) {
                    return ParseResult.fail(field.getName() + " is not one of " + Arrays.toString(checker.in()));
                }
            }
        }
        return ParseResult.success(value);
    }

    public static class ParseResult<T> {
        public final T value;
        public final String errorMsg;

        private ParseResult(T value, String errorMsg) {
            this.value = value;
            this.errorMsg = errorMsg;
        }

        static <T> ParseResult<T> success(T value) {
            return new ParseResult<>(value, null);
        }

        static <T> ParseResult<T> fail(String errorMsg) {
            return new ParseResult<>(null, errorMsg);
        }

        public boolean isSuccess() {
            return errorMsg == null;
        }
    }
}
