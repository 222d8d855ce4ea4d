// Stand-in for the city database entity of the platform's data layer: id, name and display name of a city.
package com.sankuai.meituan.model.dao;

public class City {
    private Long id;
    private String name;
    private String displayName;

    public City() {
    }

    public City(Long id, String name, String displayName) {
        this.id = id;
        this.name = name;
        this.displayName = displayName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The name shown in the UI; the plain name when no display name is set.
     */
    public String getDisplayName() {
        return displayName != null ? displayName : name;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
