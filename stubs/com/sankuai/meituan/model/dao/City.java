// Stand-in for the city database entity of the platform's data layer: id, names, position and time zone of a city.
package com.sankuai.meituan.model.dao;

public class City {
    private Long id;
    private String name;
    private String displayName;
    private String pinyin;
    private Double latitude;
    private Double longitude;
    private Boolean isOversea;
    private Boolean isDomestic;
    private Integer rawOffset;
    private Integer destinationOffset;
    private Integer standardOffset;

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

    public String getPinyin() {
        return pinyin;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Boolean getIsOversea() {
        return isOversea;
    }

    public Boolean getIsDomestic() {
        return isDomestic;
    }

    /** Offsets of the city's time zone from UTC, in milliseconds. */
    public Integer getRawOffset() {
        return rawOffset;
    }

    public Integer getDestinationOffset() {
        return destinationOffset;
    }

    public Integer getStandardOffset() {
        return standardOffset;
    }
}
