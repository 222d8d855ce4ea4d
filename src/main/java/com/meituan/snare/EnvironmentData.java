package com.meituan.snare;

/**
 * The environment a report was made in: its id and name.
 */
public class EnvironmentData {

    private final String id;

    private final String name;

    public EnvironmentData(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
