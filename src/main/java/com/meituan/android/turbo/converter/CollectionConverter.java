/*
 * Converts JSON arrays to and from Java collections. Reading maps the raw collection type to a
 * concrete class through createCollection, takes the element type from the first type argument,
 * and fills the collection with values from that type's converter. Writing looks up a converter
 * for each element from its runtime class. A JSON null reads as null, and a null collection writes
 * as JSON null.
 */
package com.meituan.android.turbo.converter;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.meituan.android.turbo.Turbo;
import com.meituan.android.turbo.TypeHelper;
import com.meituan.android.turbo.exceptions.JsonParseException;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public final class CollectionConverter extends Converter {

    public static final Converter INSTANCE = new CollectionConverter();

    /**
     * Common types map to fixed implementations: List, ArrayList and Collection give an ArrayList,
     * Queue gives an ArrayDeque, and SortedSet gives a TreeSet. Any other interface is rejected. A
     * concrete class is built through its accessible no-argument constructor, and any failure
     * there is wrapped in JsonParseException.
     */
    @SuppressWarnings("unchecked")
    private Collection createCollection(Class clazz) throws JsonParseException {
        if(clazz == List.class || clazz == ArrayList.class || clazz == Collection.class) {
            return new ArrayList();
        }else if(clazz == Set.class  || clazz == HashSet.class) {
            return new HashSet();
        }else if(clazz == LinkedList.class) {
            return new LinkedList();
        }else if(clazz == LinkedHashSet.class) {
            return new LinkedHashSet();
        }else if(clazz == Queue.class) {
            // ArrayDeque rejects null elements, so a JSON null inside an array read as a Queue
            // makes add throw NullPointerException.
            return new ArrayDeque();
        }else if(clazz == SortedSet.class) {
            // TreeSet sorts by natural order, so elements must be Comparable, and a null element
            // throws NullPointerException.
            return new TreeSet();
        }else if (clazz.isInterface()) {
            throw new JsonParseException("Can't create instance for: " + clazz.getSimpleName());
		} else {
			try {
				return (Collection) clazz.newInstance();
			} catch (Exception e) {
				throw new JsonParseException(e);
			}
		}
	}

    @Override
    @SuppressWarnings("unchecked")
    public <T> T fromElement(Type type, JsonElement element) throws IOException, JsonParseException {
        if(element.isJsonNull()) {
            return null;
        }

        Class clazz = TypeHelper.getRawType(type);
        // Index 0 is the element type, such as String for List<String>.
        Type valueType = TypeHelper.getTypeArguments(type)[0];
        Converter converter = Turbo.getTypeConverter(valueType);
        Collection collection = createCollection(clazz);
        JsonArray jsonArray = element.getAsJsonArray();
        for(int i = 0; i < jsonArray.size(); i++) {
            // Set targets drop duplicates, so [1,1,2] read as a Set<Integer> holds two elements.
            collection.add(converter.fromElement(valueType, jsonArray.get(i)));
        }
        return (T) collection;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T readValue(Type type, JsonReader reader) throws IOException, JsonParseException {
        if(reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }

        Class clazz = TypeHelper.getRawType(type);
        Type valueType = TypeHelper.getTypeArguments(type)[0];
        Converter converter = Turbo.getTypeConverter(valueType);
        Collection collection = createCollection(clazz);
        reader.beginArray();
        while(reader.hasNext()) {
            collection.add(converter.readValue(valueType, reader));
        }
        reader.endArray();
        return (T) collection;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> void writeValue(T value, JsonWriter writer) throws IOException, JsonParseException {
        if(value == null) {
            writer.nullValue();
        } else {
            writer.beginArray();
            for(Object ele : (Collection<Object>)value) {
                if(ele == null) {
                    writer.nullValue();
                } else {
                    // The converter is looked up per element, so a List<Object> holding a String
                    // and an Integer writes each with its own converter.
                    Turbo.getClassConverter(ele.getClass()).writeValue(ele, writer);
                }
            }
            writer.endArray();
        }
    }

}
