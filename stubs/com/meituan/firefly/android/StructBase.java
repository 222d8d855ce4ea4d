// Stand-in for the Firefly Thrift library's Android struct base: a Thrift struct that is Parcelable, writing and reading its @Field fields in id order.
package com.meituan.firefly.android;

import android.os.Parcel;
import android.os.Parcelable;

import com.meituan.firefly.annotations.Field;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class StructBase implements Parcelable {

    private static List<java.lang.reflect.Field> structFields(Class<?> type) {
        List<java.lang.reflect.Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (f.getAnnotation(Field.class) != null) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        Collections.sort(fields, (a, b) -> a.getAnnotation(Field.class).id() - b.getAnnotation(Field.class).id());
        return fields;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            for (java.lang.reflect.Field f : structFields(getClass())) {
                dest.writeValue(f.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates structs of one type from a parcel that {@link #writeToParcel} wrote. */
    public static class Creator<T extends StructBase> implements Parcelable.Creator<T> {
        private final Class<T> type;

        public Creator(Class<T> type) {
            this.type = type;
        }

        @Override
        public T createFromParcel(Parcel source) {
            try {
                T struct = type.newInstance();
                for (java.lang.reflect.Field f : structFields(type)) {
                    f.set(struct, source.readValue(type.getClassLoader()));
                }
                return struct;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public T[] newArray(int size) {
            return (T[]) java.lang.reflect.Array.newInstance(type, size);
        }
    }
}
