/*
 * Declares a two-way conversion between a string and a typed value; IDENTITY passes strings
 * through unchanged both ways.
 */
package com.meituan.android.mrn.utils.collection;

public interface IStringConverter<T> {
    public T parse(String value);
    public String format(T value);

    public static final IStringConverter<String> IDENTITY = new IStringConverter<String>() {
        @Override
        public String parse(String value) {
            return value;
        }

        @Override
        public String format(String value) {
            return value;
        }
    };
}
