package com.sankuai.meituan.model;

/**
 * An area (district) inside a city: its id, its name and the id of its city.
 */
public class Area {
    public long id;

    public String name;

    public long cityId;

    public Area() {
    }
}
