/*
 * Drives the command manager directly. Before each test, Holmes is set up in debug mode. JSON
 * bodies go to handleCommand, and commands are looked up by method id. Start and end arguments are
 * then passed to handleMethodStart and handleMethodEnd, and the returned Data lists are checked.
 * The held commands are static state, replaced each time a body parses, so each test installs its
 * own body first.
 */
package com.meituan.android.common.holmes;

import android.app.Application;

import com.meituan.android.common.holmes.bean.Data;
import com.meituan.android.common.holmes.cloner.CloneUtil;
import com.meituan.android.common.holmes.commands.method.MethodEndArgs;
import com.meituan.android.common.holmes.commands.method.MethodStartArgs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The commands a fetched body gives, and what each action reports as a watched method runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommandManagerTest {

    /**
     * Holmes started in debug mode, so its reports go to logcat.
     */
    public static void initHolmes() {
        // Shared with the intent service test. Extras and the last argument are null, and debug
        // mode sends reports to logcat, where that test reads them.
        Holmes.init(RuntimeEnvironment.getApplication(), new HolmesConfig() {
            @Override
            public String getAppHash() {
                return "test";
            }

            @Override
            public boolean isDebug() {
                return true;
            }

            @Override
            public Map<String, String> getExtras() {
                return null;
            }
        }, null);
    }

    /**
     * A primitive plus a mutable list, so the reported copy can be checked as a separate object
     * carrying the field's value.
     */
    static class Point {
        int x;
        List<String> tags = new ArrayList<>();
    }

    @Before
    public void setUp() {
        initHolmes();
    }

    @Test
    public void actionsReportTheArgumentsAndResultOfTheWatchedCall() {
        // Method 7 asks for its arguments and its result under call id c7. Method 8 is marked
        // ignored and asks only for its receiver.
        CommandManager.handleCommand("{\"enabled\":true,\"commands\":["
                + "{\"method\":\"7\",\"call\":\"c7\",\"actions\":[{\"name\":\"args\"},{\"name\":\"return\"}]},"
                + "{\"method\":\"8\",\"ignore\":true,\"actions\":[{\"name\":\"this\"}]}]}");
        CommandManager.CommandInfo command = CommandManager.getCommandInfo("7");
        // The return action makes command 7 need the result; command 8 has none, so it does not.
        assertTrue(command.needsResult());
        assertFalse(command.isIgnored());
        assertTrue(CommandManager.getCommandInfo("8").isIgnored());
        assertFalse(CommandManager.getCommandInfo("8").needsResult());

        Point point = new Point();
        point.x = 3;
        point.tags.add("a");
        // Two arguments, a Point and a null, so both a copied object and a null slot are reported.
        MethodStartArgs start = new MethodStartArgs(null, "7", new Object[]{point, null}, "A", "m", Collections.emptyList());
        List<Data> started = CommandManager.handleMethodStart(start, command);
        // Only one Data at start: the return action contributes at method end instead.
        assertEquals(1, started.size());
        Data args = started.get(0);
        assertEquals("c7", args.getId());
        Map<String, Object> objects = args.getOriginalObjects();
        // Each argument is keyed by its index, as args[0], and holds a clone, not the caller's
        // instance.
        Point copy = (Point) objects.get("args[0]");
        assertNotSame(point, copy);
        assertEquals(3, copy.x);
        // The null argument keeps its key with a null value, and an info line records that it was
        // null.
        assertTrue(objects.containsKey("args[1]"));
        assertNull(objects.get("args[1]"));
        assertTrue(args.getInfos().contains("args[1] is null"));

        // The end arguments wrap the start ones and carry the result "done", which the return
        // action reports under the key return.
        List<Data> ended = CommandManager.handleMethodEnd(new MethodEndArgs(start, "done", null), command);
        assertEquals(1, ended.size());
        assertEquals("done", ended.get(0).getOriginalObjects().get("return"));
    }

    @Test
    public void aFailingActionGivesAnErrorEntryUnderItsCall() {
        // The object path asks for argument 3 of a one-argument call, so the index is out of
        // range.
        CommandManager.handleCommand("{\"enabled\":true,\"commands\":[{\"method\":\"9\",\"call\":\"c9\","
                + "\"actions\":[{\"name\":\"args\",\"params\":{\"objectPath\":\"3->x@int\"}},{\"name\":\"unknown\"}]}]}");
        MethodStartArgs start = new MethodStartArgs(null, "9", new Object[]{new Point()}, "A", "m", Collections.emptyList());

        List<Data> started = CommandManager.handleMethodStart(start, CommandManager.getCommandInfo("9"));

        // The failure still yields a single default-type Data under c9, holding the exception in
        // its error list rather than throwing.
        assertEquals(1, started.size());
        assertEquals("c9", started.get(0).getId());
        assertEquals(Data.TYPE_DEFAULT, started.get(0).getType());
        assertTrue(started.get(0).getErrors().get(0).contains("ArrayIndexOutOfBoundsException"));
    }

    @Test
    public void anObjectPathOfAnIndexOrOverAListWithANullReportsTheArgument() {
        // Path "0" reports the whole first argument under the key args. The second path maps each
        // list item to its x field.
        CommandManager.handleCommand("{\"enabled\":true,\"commands\":["
                + "{\"method\":\"10\",\"call\":\"c10\",\"actions\":[{\"name\":\"args\",\"params\":{\"objectPath\":\"0\"}}]},"
                + "{\"method\":\"11\",\"call\":\"c11\",\"actions\":[{\"name\":\"args\",\"params\":{\"objectPath\":\"0->map(x@" + Point.class.getName() + ")\"}}]}]}");
        Point point = new Point();
        point.x = 4;
        List<Point> points = Arrays.asList(point, null);

        Data whole = CommandManager.handleMethodStart(new MethodStartArgs(null, "10", new Object[]{point}, "A", "m", Collections.emptyList()), CommandManager.getCommandInfo("10")).get(0);
        Data mapped = CommandManager.handleMethodStart(new MethodStartArgs(null, "11", new Object[]{points}, "A", "m", Collections.emptyList()), CommandManager.getCommandInfo("11")).get(0);

        assertEquals(4, ((Point) whole.getOriginalObjects().get("args")).x);
        // The null list item stays in place, so the mapped values of [point x=4, null] print as
        // "[4, null]".
        assertEquals("[4, null]", String.valueOf(((CloneUtil.MapObject) mapped.getOriginalObjects().get("args")).getValue()));
    }

    @Test
    public void aBodyThatDoesNotParseKeepsTheCommandsHeld() {
        // Command 5 is held before a truncated body is sent.
        CommandManager.handleCommand("{\"enabled\":true,\"commands\":[{\"method\":\"5\",\"actions\":[]}]}");
        assertNotNull(CommandManager.getCommandInfo("5"));

        CommandManager.handleCommand("{\"enabled\":true,\"commands\":[{\"method\":");

        // The unparsable body changes nothing: 5 stays and nothing new is added.
        assertTrue(CommandManager.hasCommand("5"));
        assertFalse(CommandManager.hasCommand("6"));

        CommandManager.handleCommand("{\"enabled\":true,\"commands\":[{\"method\":\"6\",\"actions\":[]}]}");
        // A body that parses replaces the whole set, so 5 is gone once 6 is taken.
        assertFalse(CommandManager.hasCommand("5"));
        assertTrue(CommandManager.hasCommand("6"));
    }
}
