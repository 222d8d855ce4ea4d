/*
 * Holds a tab title and two string lists, module keys and module names; the constructor starts
 * both lists empty, and equality and hashing are by value over all three fields.
 */
package com.dianping.shield.components.model;

import java.util.ArrayList;

public class AbsTabModel {
    public String title;
    public ArrayList<String> moduleKeys;
    public ArrayList<String> moduleNames;

    public AbsTabModel(String title) {
        this.title = title;
        this.moduleKeys = new ArrayList<String>();
        moduleNames = new ArrayList<String>();
    }

    /**
     * Two models are equal only when they are of the same class and their title, moduleKeys and
     * moduleNames all match, with two nulls counting as equal; the lists are compared element by
     * element in order.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AbsTabModel that = (AbsTabModel) o;

        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (moduleKeys != null ? !moduleKeys.equals(that.moduleKeys) : that.moduleKeys != null)
            return false;
        return moduleNames != null ? moduleNames.equals(that.moduleNames) : that.moduleNames == null;

    }

    @Override
    public int hashCode() {
        // Chains the three field hashes with the usual multiply-by-31 step and uses 0 for null, so
        // equal models always hash alike.
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (moduleKeys != null ? moduleKeys.hashCode() : 0);
        result = 31 * result + (moduleNames != null ? moduleNames.hashCode() : 0);
        return result;
    }
}
