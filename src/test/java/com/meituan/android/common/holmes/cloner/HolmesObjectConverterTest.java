/*
 * Two checks on object copying for reports. First, a list that holds itself is converted, and its
 * second item comes out as a reference hash instead of a nested tree. Second, the ArrayList cloner
 * runs with a deep cloner that returns each item unchanged, so only the list's order and its null
 * items are checked.
 */
package com.meituan.android.common.holmes.cloner;

import android.app.Application;

import com.meituan.android.common.holmes.bean.HolmesObject;
import com.meituan.android.common.holmes.cloner.core.IDeepCloner;
import com.meituan.android.common.holmes.cloner.core.fast.collection.ArrayListCloner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * A reported object becomes a HolmesObject tree; an object seen again becomes a reference.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HolmesObjectConverterTest {

    @Test
    public void aListHoldingItselfHoldsAReferenceToItself() throws Exception {
        List<Object> list = new ArrayList<>();
        list.add("a");
        // Holding itself means a plain walk would never end; the converter must recognise the list
        // it has already seen.
        list.add(list);

        List<HolmesObject> items = (List<HolmesObject>) HolmesObjectConverter.convert(list).getValue();

        assertEquals("a", items.get(0).getValue());
        // The self item carries a reference hash code instead of being converted a second time.
        assertNotNull(items.get(1).getReferenceHashCode());
    }

    @Test
    public void aClonedListKeepsItsNullItemsInPlace() throws Exception {
        // Returning each item as is isolates the list cloner from item copying.
        IDeepCloner deepCloner = new IDeepCloner() {
            @Override
            public <T> T deepClone(T o, Map<Object, Object> clonedMap) {
                return o;
            }
        };

        Object clone = new ArrayListCloner().clone(new ArrayList<>(Arrays.asList("a", null, "b")), deepCloner, new HashMap<>());

        // The null stays at index 1 between "a" and "b".
        assertEquals(Arrays.asList("a", null, "b"), clone);
    }
}
