package com.dianping.model;

import com.dianping.archive.DPObject;
import com.dianping.archive.Unarchiver;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Models written to the mapi archive read back through their own decode: members by name hash,
 * nested arrays through the same factory, members a model does not know skipped, and an object
 * of another class built as absent.
 */
public class ModelArchiveTest {

    @Test
    public void archivedModelsReadBackThroughTheirDecode() throws Exception {
        Navi child = new Navi();
        child.id = 7;
        child.name = "child";
        Navi navi = new Navi();
        navi.id = 3;
        navi.name = "top";
        navi.color = "#ff0000";
        navi.subs = new Navi[]{child};
        byte[] archived = navi.toDPObject().edit().putString("NotAMember", "x").build().encode();

        Navi read = new Unarchiver(archived).decode(Navi.FACTORY);
        assertTrue(read.present);
        assertEquals(3, read.id);
        assertEquals("top", read.name);
        assertEquals("#ff0000", read.color);
        assertEquals(1, read.subs.length);
        assertEquals(7, read.subs[0].id);
        assertEquals("child", read.subs[0].name);

        byte[] otherClass = new DPObject("SomethingElse").edit().putString("Name", "n").build().encode();
        assertFalse(new Unarchiver(otherClass).decode(Navi.FACTORY).present);
    }
}
