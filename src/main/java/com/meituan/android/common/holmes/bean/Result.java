/*
 * Holds a command's outcome: its name, the ids it covers and collected error and info texts. Ids
 * sit in a HashSet, so duplicates collapse and order is lost; the getters return the live
 * collections.
 */
package com.meituan.android.common.holmes.bean;

import com.meituan.android.common.holmes.util.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Result {
    private Set<String> ids = new HashSet<>();
    private List<String> errors = new ArrayList<>();
    private List<String> infos = new ArrayList<>();
    private String commandName;

    public Result(Collection<? extends String> ids, String commandName) {
        this.commandName = commandName;
        // A null collection makes addAll throw NullPointerException.
        addIds(ids);
    }

    public String getCommandName() {
        return commandName;
    }

    public void addIds(Collection<? extends String> ids) {
        this.ids.addAll(ids);
    }

    public Set<String> getIds() {
        return ids;
    }

    public List<String> getErrors() {
        return errors;
    }

    public void addError(Throwable e) {
        errors.add(Util.getStackTraceString(e));
    }

    public List<String> getInfos() {
        return infos;
    }

    public void addInfo(String info) {
        // Null and empty strings are dropped.
        if (info != null && info.length() > 0) {
            infos.add(info);
        }
    }
}
