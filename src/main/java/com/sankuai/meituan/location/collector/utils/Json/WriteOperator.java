/*
 * Serializes an arbitrary object graph into JSON text appended to a caller-supplied StringBuilder.
 * appendValue dispatches on the runtime class of the value. Numbers and booleans go straight into
 * the builder. Strings, characters and enum names are quoted and escaped. Lists, arrays and other
 * collections become JSON arrays, and maps become objects with stringified keys. Anything else is
 * read reflectively, field by field, up its class hierarchy. Every container and field value
 * recurses back into appendValue, and no state is kept between calls.
 */
package com.sankuai.meituan.location.collector.utils.Json;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

class WriteOperator {
    /**
     * The branches are tested in order: String, Boolean, the Utils.isListType check and arrays
     * come before the broader Map, Collection and reflective fallbacks, so a value matching
     * several branches takes the first. A null value, such as a list element or map value, is
     * written as the literal null.
     */
    public void appendValue(StringBuilder sb, Object obj) {
        if (obj == null) {
            sb.append("null");
            return;
        }
        Class<?> cls = obj.getClass();
        // The nested checks cover the six numeric wrappers, each appended with StringBuilder's own
        // number formatting, so 3.5d becomes 3.5 and a byte 7 becomes 7.
        if (cls != Byte.TYPE && cls != Byte.class) {
            if (cls != Short.TYPE && cls != Short.class) {
                if (cls != Integer.TYPE && cls != Integer.class) {
                    if (cls != Long.TYPE && cls != Long.class) {
                        if (cls != Float.TYPE && cls != Float.class) {
                            if (cls != Double.TYPE && cls != Double.class) {
                                Class<?> stringClass = String.class;
                                if (cls == stringClass) {
                                    appendString((String) obj, sb);
                                    return;
                                } else if (cls == Boolean.TYPE || cls == Boolean.class) {
                                    sb.append(((Boolean) obj).booleanValue());
                                    return;
                                } else if (Utils.isListType(obj.getClass())) {
                                    appendList(obj, sb);
                                    return;
                                } else if (cls.isArray()) {
                                    appendArray(obj, sb);
                                    return;
                                } else if (cls == Character.class) {
                                    appendString(String.valueOf(obj), sb);
                                    return;
                                } else if (obj instanceof Enum) {
                                    appendString(((Enum<?>) obj).name(), sb);
                                    return;
                                } else if (obj instanceof Map) {
                                    appendMap((Map<?, ?>) obj, sb);
                                    return;
                                } else if (obj instanceof Collection) {
                                    appendList(new ArrayList<Object>((Collection<?>) obj), sb);
                                    return;
                                } else {
                                    // Any remaining type is treated as a bean and serialized
                                    // reflectively.
                                    appendObject(obj, sb);
                                    return;
                                }
                            }
                            sb.append(((Double) obj).doubleValue());
                            return;
                        }
                        sb.append(((Float) obj).floatValue());
                        return;
                    }
                    sb.append(((Long) obj).longValue());
                    return;
                }
                sb.append(((Integer) obj).intValue());
                return;
            }
            sb.append(((Short) obj).shortValue());
            return;
        }
        sb.append(((Byte) obj).byteValue());
    }

    /**
     * Wraps escaped text in double quotes; strings, characters, enum names and map keys all pass
     * through here.
     */
    private void appendString(String str, StringBuilder sb) {
        sb.append("\"");
        appendEscaped(str, sb);
        sb.append("\"");
    }

    /**
     * Walks the string one UTF-16 unit at a time. Quote and backslash get a backslash prefix, \b
     * \t \n \f \r get their short JSON escapes, and every other unit goes through the control and
     * special character checks below.
     */
    private void appendEscaped(String str, StringBuilder sb) {
        int length = str.length();
        int i = 0;
        while (i < length) {
            char charAt = str.charAt(i);
            if (charAt != '\"') {
                if (charAt != '\\') {
                    switch (charAt) {
                        case '\b':
                            sb.append("\\b");
                            break;
                        case '\t':
                            sb.append("\\t");
                            break;
                        case '\n':
                            sb.append("\\n");
                            break;
                        default:
                            switch (charAt) {
                                case '\f':
                                    sb.append("\\f");
                                    break;
                                case '\r':
                                    sb.append("\\r");
                                    break;
                                default:
                                    if ((charAt < 0 || charAt > 31) && charAt != 8232 && charAt != 8233) {
                                        if (charAt != '<' && charAt != '>' && charAt != '&' && charAt != '=' && charAt != '\'') {
                                            sb.append(charAt);
                                            break;
                                        } else {
                                            appendUnicodeEscape(charAt, sb);
                                            break;
                                        }
                                    } else {
                                        appendUnicodeEscape(charAt, sb);
                                        break;
                                    }
                            }
                    }
                } else {
                    sb.append("\\\\");
                }
            } else {
                sb.append("\\\"");
            }
            i++;
        }
    }

    private void appendUnicodeEscape(char c, StringBuilder sb) {
        String hexString = Integer.toHexString(c);
        sb.append("\\u");
        for (int i = 0; i < 4 - hexString.length(); i++) {
            sb.append('0');
        }
        sb.append(hexString.toLowerCase());
    }

    /**
     * Writes the elements comma-separated inside brackets, recursing through appendValue; an empty
     * list yields [].
     */
    private void appendList(Object obj, StringBuilder sb) {
        List<?> list = (List) obj;
        if (list != null) {
            sb.append("[");
            for (int i = 0; i < list.size(); i++) {
                appendValue(sb, list.get(i));
                if (i != list.size() - 1) {
                    sb.append(",");
                }
            }
            sb.append("]");
            return;
        }
        throw new RuntimeException("list not support");
    }

    /**
     * The first flag puts commas only between entries. Keys pass through String.valueOf, so a key
     * 5 becomes "5" and a null key becomes "null". Entry order follows the map's entrySet
     * iteration.
     */
    private void appendMap(Map<?, ?> map, StringBuilder sb) {
        sb.append("{");
        boolean first = true;
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (!first) {
                sb.append(",");
            }
            first = false;
            appendString(String.valueOf(entry.getKey()), sb);
            sb.append(":");
            appendValue(sb, entry.getValue());
        }
        sb.append("}");
    }

    /**
     * Uses java.lang.reflect.Array so primitive arrays work as well: int[]{1,2} is boxed element
     * by element and written as [1,2].
     */
    private void appendArray(Object obj, StringBuilder sb) {
        int length = Array.getLength(obj);
        sb.append("[");
        for (int i = 0; i < length; i++) {
            appendValue(sb, Array.get(obj, i));
            if (i != length - 1) {
                sb.append(",");
            }
        }
        sb.append("]");
    }

    /**
     * Writes the fields of the object's class and then those of each superclass up to Object, all
     * into one JSON object. Every written field leaves a trailing comma, so the final comma is
     * trimmed once the hierarchy ends. An object with no written fields stays {} because its last
     * character is then '{'.
     */
    private void appendObject(Object obj, StringBuilder sb) {
        sb.append("{");
        Class<?> cls = obj.getClass();
        while (true) {
            appendFields(cls, obj, sb);
            Class<?> superclass = cls.getSuperclass();
            if (superclass != null) {
                cls = superclass;
            } else if (sb.charAt(sb.length() - 1) == ',') {
                sb.setLength(sb.length() - 1);
                sb.append("}");
                return;
            } else {
                sb.append("}");
                return;
            }
        }
    }

    /**
     * Writes "name":value, for each declared field that is not skipped; setAccessible lets private
     * fields be read. Field names are written unescaped. A subclass field and a superclass field
     * with the same name both appear.
     */
    private void appendFields(Class cls, Object obj, StringBuilder sb) {
        for (Field field : cls.getDeclaredFields()) {
            field.setAccessible(true);
            if (!isSkippedField(obj, field)) {
                appendFieldName(field, sb);
                sb.append(":");
                appendFieldValue(field, obj, sb);
                sb.append(",");
            }
        }
    }

    /**
     * A field is skipped when its value is null or it is static, transient or final. A field whose
     * read throws counts as null and is skipped too.
     */
    private boolean isSkippedField(Object obj, Field field) {
        Object value;
        int modifiers = field.getModifiers();
        try {
            value = field.get(obj);
        } catch (IllegalAccessException e) {
            value = null;
        }
        return value == null || Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || Modifier.isFinal(modifiers);
    }

    private void appendFieldName(Field field, StringBuilder sb) {
        sb.append("\"");
        sb.append(field.getName());
        sb.append("\"");
    }

    /**
     * Reads the field a second time and serializes its value recursively.
     */
    private void appendFieldValue(Field field, Object obj, StringBuilder sb) {
        try {
            appendValue(sb, field.get(obj));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
