/*
 * Turns the token stream from JsonTokenReader into Java objects by recursive descent, steered by
 * the target class and, for lists, by the declaring field's generic type. readValue dispatches on
 * the token kind to readObject, readCollection, readPrimitive or a direct string, boolean or null
 * result. Objects are built with Utils.createInstance and filled one field at a time through
 * reflection, and keys with no matching field are consumed by skipValue. Grammar errors go through
 * fail, so the reader's exception carries the consumed prefix.
 */
package com.sankuai.meituan.location.collector.utils.Json;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

class ReadOperator<T> {
    private JsonTokenReader reader;

    public ReadOperator(JsonTokenReader reader) {
        this.reader = reader;
    }

    /**
     * Inside a value the input may not end, so EOF is turned into a syntax error here.
     */
    private Token readToken() {
        Token token = reader.nextToken();
        if (token.type == Token.EOF) {
            fail();
        }

        return token;
    }

    private Object readObject(Class clazz, Token left) {
        if (left.type != Token.LBRACE) {
            fail();
        }
        Object object = Utils.createInstance(clazz);
        Token t = readToken();
        if (t.type == Token.RBRACE) {
            return object;
        }
        while (true) {
            String key = null;
            if (t.type == Token.STRING) {
                key = t.text;
            } else {
                fail();
            }

            t = readToken();
            if (t.type != Token.COLON) {
                fail();
            }

            Field field = null;
            if (key != null) {
                field = findField(object, key);
            } else {
                fail();
                return null;
            }


            if (field != null) {
                field.setAccessible(true);
                Class<?> fieldType = field.getType();
                // The field's declared type steers the nested read. Strings and booleans are
                // returned as they are, so a type mismatch surfaces as an uncaught
                // IllegalArgumentException from field.set.
                Object value = readValue(fieldType, field, null);
                try {
                    field.set(object, value);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } else {
                skipValue();
            }

            // After a member, only a comma or a closing brace is expected. Any other token fails
            // here.
            t = readToken();
            if (t.type == Token.COMMA) {
                t = readToken();
            } else if (t.type == Token.RBRACE) {
                return object;
            } else {
                fail();
            }
        }
    }

    /**
     * Searches the runtime class first and then each superclass, so a subclass field hides a
     * superclass field of the same name. Returns null when no class up to Object declares the
     * name.
     */
    private Field findField(Object object, String name) {
        Class clazz = object.getClass();
        Field field = null;
        do {
            try {
                field = clazz.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
            }

            if (field != null) {
                return field;
            }

            clazz = clazz.getSuperclass();

        } while (clazz != null);
        return null;
    }

    /**
     * A non-null token means the caller has already read the value's first token, as fillList
     * does. A null token makes this method read it.
     */
    public Object readValue(Class type, Field field, Token token) {
        if (token == null) {
            token = readToken();
        }

        if (token.type == Token.LBRACE) {
            return readObject(type, token);
        } else if (token.type == Token.STRING) {
            return token.text;
        } else if (token.type == Token.NUMBER) {
            return readPrimitive(type, token);
        } else if (token.type == Token.LBRACKET) {
            return readCollection(type, field, token);
        } else if (token.type == Token.BOOLEAN) {
            return Boolean.parseBoolean(token.text);
        } else if (token.type == Token.NULL) {
            return null;
        }
        fail();
        return null;
    }

    private void skipValue() {
        Token token = readToken();
        int matchType;
        int objtype;
        // A scalar is a single token, so reading it is enough. For a container only brackets of
        // its own kind are counted: {"a":[{}]} ends when the brace count returns to zero. Brackets
        // inside strings arrive as STRING tokens and never affect the count.
        if (token.type == Token.LBRACKET) {
            objtype = Token.LBRACKET;
            matchType = Token.RBRACKET;
        } else if (token.type == Token.LBRACE) {
            objtype = Token.LBRACE;
            matchType = Token.RBRACE;
        } else {
            return;
        }

        int notClosed = 1;

        while (true) {
            token = readToken();
            if (token.type == objtype) {
                notClosed++;
            } else if (token.type == matchType) {
                notClosed--;
                if (notClosed == 0) {
                    return;
                }
            }
        }
    }

    private Object readCollection(Class type, Field field, Token token) {
        if (type.isArray()) {
            Class elementType = type.getComponentType();
            List<Object> elements = new ArrayList<Object>();
            fillList(elements, elementType, token);

            // Elements are collected into a list first because the length is unknown until the
            // closing bracket. Array.set then unboxes them for primitive component types such as
            // int[].
            Object array = Array.newInstance(elementType, elements.size());
            for (int i = 0; i < elements.size(); ++i) {
                Array.set(array, i, elements.get(i));
            }
            return array;
        } else if (Utils.isListType(type) && !type.isInterface()) {
            List<Object> elements = (List<Object>) Utils.createInstance(type);
            fillList(elements, Utils.getListElementType(field), token);
            return elements;
        } else if (type.isInterface() && type == List.class) {
            Class elementType = Utils.getListElementType(field);
            if (elementType == null) {
                fail();
            }
            List<Object> elements = new ArrayList<Object>();
            fillList(elements, elementType, token);
            return elements;
        }
        fail();
        return null;
    }

    private List fillList(List elements, Class elementType, Token token) {
        if (token.type != Token.LBRACKET) {
            fail();
        }
        token = readToken();
        if (token.type == Token.RBRACKET) {
            return elements;
        }
        while (true) {
            elements.add(readValue(elementType, null, token));
            token = readToken();
            // After a comma the next token must start a value, so "[1,]" fails in readValue on the
            // closing bracket.
            if (token.type != Token.COMMA) {
                if (token.type == Token.RBRACKET) {
                    return elements;
                } else {
                    fail();
                }
                return null;
            }
            token = readToken();
        }
    }

    /**
     * decode accepts hex and octal prefixes, so "0x10" gives 16 and "010" gives 8. A fraction such
     * as "1.5" for an int throws NumberFormatException. A target type outside these six pairs,
     * such as String, yields null.
     */
    private Object readPrimitive(Class type, Token token) {
        if (type == byte.class || type == Byte.class) {
            return Byte.decode(token.text);
        } else if (type == short.class || type == Short.class) {
            return Short.decode(token.text);
        } else if (type == int.class || type == Integer.class) {
            return Integer.decode(token.text);
        } else if (type == long.class || type == Long.class) {
            return Long.decode(token.text);
        } else if (type == float.class || type == Float.class) {
            return Float.valueOf(token.text);
        } else if (type == double.class || type == Double.class) {
            return Double.valueOf(token.text);
        }
        return null;
    }

    private void fail() {
        reader.throwSyntaxError();
    }
}
