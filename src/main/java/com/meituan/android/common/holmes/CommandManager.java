/*
 * Holds the commands parsed from the server's JSON, keyed by method id, and runs their actions
 * when a watched method starts or ends. handleCommand builds a whole new map and swaps it into one
 * volatile field, so a reader sees either the old set or the new one, never a half-built one.
 * Actions are sent by name to command objects registered once in the static block: one registry
 * for method start and one for method end. The start and end handlers skip names missing from
 * their registry and collect one Data per action that runs.
 */
package com.meituan.android.common.holmes;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meituan.android.common.holmes.bean.Data;
import com.meituan.android.common.holmes.commands.method.MethodEndArgs;
import com.meituan.android.common.holmes.commands.method.MethodEndCommand;
import com.meituan.android.common.holmes.commands.method.MethodStartArgs;
import com.meituan.android.common.holmes.commands.method.MethodStartCommand;
import com.meituan.android.common.holmes.commands.v1.method.ArgsCloneCommand;
import com.meituan.android.common.holmes.commands.v1.method.ReturnCloneCommand;
import com.meituan.android.common.holmes.commands.v1.method.ThisCloneCommand;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The commands that the command server gave, by the id of the method they watch.
 * A command body: {"enabled": true, "commands": [{"method": id, "call": report id, "ignore": false,
 * "actions": [{"name": "args" | "this" | "return", "params": {...}}]}]}.
 */
public final class CommandManager {

    /**
     * Filled only in the static block and only read afterwards, which is why these maps need no
     * locking.
     */
    private static final Map<String, MethodStartCommand> START_COMMANDS = new HashMap<>();
    private static final Map<String, MethodEndCommand> END_COMMANDS = new HashMap<>();

    static {
        // Each command is keyed by its own getName, so a later command with the same name would
        // replace an earlier one.
        addStartCommand(new ArgsCloneCommand());
        addStartCommand(new ThisCloneCommand());
        MethodEndCommand returnCommand = new ReturnCloneCommand();
        END_COMMANDS.put(returnCommand.getName(), returnCommand);
    }

    /**
     * Replaced wholesale and never changed in place. It starts empty, so nothing is watched until
     * a body has been handled.
     */
    private static volatile Map<String, CommandInfo> commands = Collections.emptyMap();

    private CommandManager() {
    }

    private static void addStartCommand(MethodStartCommand command) {
        START_COMMANDS.put(command.getName(), command);
    }

    /**
     * Takes a fetched command body in place of the commands held so far; a body that does not
     * parse is reported and changes nothing.
     */
    public static void handleCommand(String json) {
        // Built apart from the live map, so a parse failure partway through leaves the current
        // commands untouched.
        Map<String, CommandInfo> parsed = new HashMap<>();
        try {
            // A body without a "commands" array parses to an empty map, and that clears every
            // command held so far.
            JSONArray array = new JSONObject(json).optJSONArray("commands");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                String method = item.optString("method");
                // Entries without a method id are skipped. For a method id that appears twice, the
                // later entry wins.
                if (TextUtils.isEmpty(method)) {
                    continue;
                }
                List<Action> actions = new ArrayList<>();
                JSONArray actionArray = item.optJSONArray("actions");
                for (int j = 0; actionArray != null && j < actionArray.length(); j++) {
                    JSONObject action = actionArray.getJSONObject(j);
                    // A missing "params" object becomes an empty map. A non-object element in
                    // either array makes getJSONObject throw, and that aborts the whole body.
                    actions.add(new Action(action.optString("name"), toMap(action.optJSONObject("params"))));
                }
                // The call id defaults to the method id and ignore defaults to false. For example,
                // {"method":"m1"} gives call "m1", not ignored, with no actions.
                parsed.put(method, new CommandInfo(item.optString("call", method), item.optBoolean("ignore"), actions));
            }
        } catch (JSONException e) {
            // Reported under id "-1" with the raw body and the error message joined by "-".
            Reporter.reportText("-1", json + "-" + e.getMessage());
            return;
        }
        commands = parsed;
    }

    /**
     * Values go through optString, so a number 3 is stored as "3". A null object gives an empty
     * map.
     */
    private static Map<String, String> toMap(@Nullable JSONObject object) {
        Map<String, String> map = new HashMap<>();
        if (object != null) {
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        }
        return map;
    }

    /**
     * Both lookups are null-safe and read whichever map snapshot is current.
     */
    public static boolean hasCommand(String methodId) {
        return methodId != null && commands.containsKey(methodId);
    }

    @Nullable
    public static CommandInfo getCommandInfo(String methodId) {
        return methodId == null ? null : commands.get(methodId);
    }

    /**
     * Runs the command's start actions; each gives one entry, or an error entry where it throws.
     */
    @NonNull
    public static List<Data> handleMethodStart(@NonNull MethodStartArgs args, @NonNull CommandInfo command) {
        // Results follow the order of the actions. An action whose name is registered only for
        // method end is skipped here, and the end handler does the same for start-only names.
        List<Data> dataList = new ArrayList<>();
        for (Action action : command.actions) {
            MethodStartCommand startCommand = START_COMMANDS.get(action.name);
            if (startCommand == null) {
                continue;
            }
            try {
                dataList.add(startCommand.execute(args, command.call, action.params));
            } catch (Exception e) {
                // A throwing action becomes an error entry under the call id, so the actions after
                // it still run.
                dataList.add(errorData(command.call, e));
            }
        }
        return dataList;
    }

    @NonNull
    public static List<Data> handleMethodEnd(@NonNull MethodEndArgs args, @NonNull CommandInfo command) {
        List<Data> dataList = new ArrayList<>();
        for (Action action : command.actions) {
            MethodEndCommand endCommand = END_COMMANDS.get(action.name);
            if (endCommand == null) {
                continue;
            }
            try {
                dataList.add(endCommand.execute(args, command.call, action.params));
            } catch (Exception e) {
                dataList.add(errorData(command.call, e));
            }
        }
        return dataList;
    }

    private static Data errorData(String call, Exception e) {
        Data data = new Data(call, Data.TYPE_DEFAULT);
        data.addError(e);
        return data;
    }

    private static class Action {
        private final String name;
        private final Map<String, String> params;

        Action(String name, Map<String, String> params) {
            this.name = name;
            this.params = params;
        }
    }

    public static class CommandInfo {
        private final String call;
        private final boolean ignored;
        private final List<Action> actions;

        CommandInfo(String call, boolean ignored, List<Action> actions) {
            this.call = call;
            this.ignored = ignored;
            this.actions = actions;
        }

        public boolean isIgnored() {
            return ignored;
        }

        /**
         * Whether an action needs the method's result, so that the call is run through Holmes.
         */
        public boolean needsResult() {
            // True as soon as any action's name is in the end registry. A command whose actions
            // are all start actions returns false.
            for (Action action : actions) {
                if (END_COMMANDS.containsKey(action.name)) {
                    return true;
                }
            }
            return false;
        }
    }
}
