// Stand-in for the deal database entity of the platform's data layer: the fields that the deal deserializer sets.
package com.sankuai.meituan.model.dao;

public class Deal {

    private String menu;
    private String mealCount;
    private String terms;
    private String priceCalendar;
    private Long endTime;
    private Long startTime;
    private String attrJson;
    private String newRating;
    private String howUse;
    private String tag;
    private String ktvPlan;
    private String nearestPoi;
    private String campaigns;
    private String securityInfo;
    private String optionalAttrs;
    private String salesTag;
    private String rdploc;
    private String recommendation;
    private String pois;
    private String packages;
    private String shike;

    public void setMenu(String menu) {
        this.menu = menu;
    }

    public void setMealCount(String mealCount) {
        this.mealCount = mealCount;
    }

    public void setTerms(String terms) {
        this.terms = terms;
    }

    public void setPriceCalendar(String priceCalendar) {
        this.priceCalendar = priceCalendar;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public void setAttrJson(String attrJson) {
        this.attrJson = attrJson;
    }

    public void setNewRating(String newRating) {
        this.newRating = newRating;
    }

    public void setHowUse(String howUse) {
        this.howUse = howUse;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setKtvPlan(String ktvPlan) {
        this.ktvPlan = ktvPlan;
    }

    public void setNearestPoi(String nearestPoi) {
        this.nearestPoi = nearestPoi;
    }

    public void setCampaigns(String campaigns) {
        this.campaigns = campaigns;
    }

    public void setSecurityInfo(String securityInfo) {
        this.securityInfo = securityInfo;
    }

    public void setOptionalAttrs(String optionalAttrs) {
        this.optionalAttrs = optionalAttrs;
    }

    public void setSalesTag(String salesTag) {
        this.salesTag = salesTag;
    }

    public void setRdploc(String rdploc) {
        this.rdploc = rdploc;
    }

    public void setRecommendation(String recommendation) {
        this.recommendation = recommendation;
    }

    public void setPois(String pois) {
        this.pois = pois;
    }

    public void setPackages(String packages) {
        this.packages = packages;
    }

    public void setShike(String shike) {
        this.shike = shike;
    }
}
