/*
 * Aggregates everything recorded in one navigation session: an index record of session-wide info,
 * one list per kind of event, and a nested holder for two kinds of extra messages. Every list
 * starts empty and grows through add methods that skip elements already present by equals() and
 * return this so calls can be chained. Getters hand back the live lists, not copies, so changes
 * made by callers show up in the task. Session-wide values such as uuid, sessionId, start and
 * destination live on indexInfo and are reached through delegate getters and setters.
 */
package com.meituan.sankuai.navisdk.playback.data;

import androidx.annotation.Keep;

import java.util.ArrayList;

/**
 * 回放信息
 * 任务相关的信息 单独存放json文件
 */

@Keep
public class TaskPlayback  {

    //回放任务开始记录
    public CommonInfoPlayback indexInfo = new CommonInfoPlayback();
    /**
     * All list fields start as empty lists; the null checks in the add and remove methods matter
     * only if a public list field is later set to null, in which case those calls do nothing.
     */
    public ArrayList<NaviPathPlayback> naviPathPlaybacks = new ArrayList<>(); //全局多个路径数据
    public ArrayList<RLinkPlayback> rLinkPlaybacks = new ArrayList<>();
    public ArrayList<LocationPlayback> locationPlaybacks = new ArrayList<>(); //定位点数据
    public ArrayList<IssueReportPlayback> issueReportPlaybacks = new ArrayList<>(); //问题上报信息数据
    public ArrayList<OverviewPlayback> overviewPlaybacks = new ArrayList<>(); //全程览信息数据
    public ArrayList<PlayNaviManualPlayback> playNaviManualPlaybacks = new ArrayList<>(); //手动操作点
    public ArrayList<WayPointPlayback> wayPointPlaybacks = new ArrayList<>(); //途经点数据
    /**
     * Read by getLastCommonInfoPlayback, which takes the newest entry.
     */
    public ArrayList<CommonInfoPlayback> commonInfoPlaybacks = new ArrayList<>(); //回放过程中存储版本和session、uuid只能是一个
    public ArrayList<TrafficPlayback> trafficPlaybacks = new ArrayList<>();
    public ArrayList<TrafficLightPlayback> trafficLightPlaybacks = new ArrayList<>();

    public ArrayList<ParallelRoutePlayback> parallelRoutePlaybacks = new ArrayList<>();
    public ArrayList<MultiPathsPlayBack> multiPathsPlayBacks = new ArrayList<>();
    public ArrayList<DarkModePlayback> darkModePlayBacks = new ArrayList<>();
    /**
     * Must stay non-null: addTbtMsgExtra and addTTSExtra dereference it and check only the inner
     * lists.
     */
    public ExtraMsg extraMsg = new ExtraMsg();

    /**
     * Groups the two extra-message lists under one nested object, filled by addTbtMsgExtra and
     * addTTSExtra.
     */
    public static class ExtraMsg {

        public ArrayList<TbtMsgExtra> tbtMsgExtras = new ArrayList<>();

        public ArrayList<TTSMsgExtra> ttsMsgExtras = new ArrayList<>();
    }

    /**
     * Returns the live list; changes made through it change this task directly.
     */
    public ArrayList<NaviPathPlayback> getNaviPathPlaybacks() {
        return naviPathPlaybacks;
    }

    /**
     * Appends only when no equal element exists; contains() scans the whole list, so each add
     * costs time linear in the list size. A null argument is added once, since contains(null) is
     * false until a null is stored.
     */
    public TaskPlayback addNaviPathPlaybacks(NaviPathPlayback naviPathPlayback) {
        if (naviPathPlaybacks != null && !naviPathPlaybacks.contains(naviPathPlayback)) {
            this.naviPathPlaybacks.add(naviPathPlayback);
        }
        return this;
    }

    /**
     * Same duplicate-skipping append as addNaviPathPlaybacks, for route-repair records.
     */
    public TaskPlayback addRLinkPlaybacks(RLinkPlayback rLinkPlayback) {
        if (rLinkPlaybacks != null && !rLinkPlaybacks.contains(rLinkPlayback)) {
            this.rLinkPlaybacks.add(rLinkPlayback);
        }
        return this;
    }

    public ArrayList<RLinkPlayback> getrLinkPlaybacks() {
        return rLinkPlaybacks;
    }

    public ArrayList<LocationPlayback> getLocationPlaybacks() {
        return locationPlaybacks;
    }

    public ArrayList<WayPointPlayback> getWayPointPlaybacks() {
        return wayPointPlaybacks;
    }

    /**
     * Returns the last entry, falling back to the first if the last is null: [a, b] gives b, [a,
     * null] gives a, [null] gives null. A null or empty list gives null.
     */
    public CommonInfoPlayback getLastCommonInfoPlayback() {
        if (commonInfoPlaybacks != null && commonInfoPlaybacks.size() > 0) {
            int index = commonInfoPlaybacks.size() - 1;
            CommonInfoPlayback info = commonInfoPlaybacks.get(index);
            if (info != null) {
                return info;
            } else {
                return commonInfoPlaybacks.get(0);
            }
        }
        return null;
    }

    /**
     * Copies twelve session fields from info into indexInfo, overwriting them; system, checkURL,
     * caseId, playbackDesc, packageName, versionInfo and s3Date are left untouched. The two
     * LatLngPlayback references are shared, not copied, and a null info throws
     * NullPointerException.
     */
    public void parseCommonInfoPlaybacks(CommonInfoPlayback info) {
        indexInfo.playbackDataVersion = info.playbackDataVersion;
        indexInfo.dataServerVersion = info.dataServerVersion;
        indexInfo.destLatLng = info.destLatLng;
        indexInfo.startLatLng = info.startLatLng;
        indexInfo.uuid = info.uuid;
        indexInfo.sessionId = info.sessionId;
        indexInfo.engineId = info.engineId;
        indexInfo.naviRouteMode = info.naviRouteMode;
        indexInfo.naviType = info.naviType;
        indexInfo.naviRouteStrategy = info.naviRouteStrategy;
        indexInfo.startNaviPlayback = info.startNaviPlayback;
        indexInfo.stopNaviPlayback = info.stopNaviPlayback;
    }


    /**
     * Keeps insertion order; a location equal by equals() to one already stored is not added
     * again.
     */
    public TaskPlayback addLocationPlaybacks(LocationPlayback locationPlayback) {
        if (locationPlaybacks != null && !locationPlaybacks.contains(locationPlayback)) {
            this.locationPlaybacks.add(locationPlayback);
        }
        return this;
    }

    /**
     * List.remove(Object) removes only the first equal element, so a duplicate inserted directly
     * into the public list would remain.
     */
    public TaskPlayback removeLocationPlaybacks(LocationPlayback locationPlayback) {
        if (locationPlaybacks != null && locationPlaybacks.contains(locationPlayback)) {
            this.locationPlaybacks.remove(locationPlayback);
        }
        return this;
    }

    public TaskPlayback removeNaviPathPlaybacks(NaviPathPlayback naviPathPlayback) {
        if (naviPathPlaybacks != null && naviPathPlaybacks.contains(naviPathPlayback)) {
            this.naviPathPlaybacks.remove(naviPathPlayback);
        }
        return this;
    }

    /**
     * 全览相关数据
     */
    public TaskPlayback addOverviewPlaybacks(OverviewPlayback overviewPlayback) {
        if (overviewPlaybacks != null && !overviewPlaybacks.contains(overviewPlayback)) {
            this.overviewPlaybacks.add(overviewPlayback);
        }
        return this;
    }

    public TaskPlayback removeOverviewPlaybacks(OverviewPlayback overviewPlayback) {
        if (overviewPlaybacks != null && overviewPlaybacks.contains(overviewPlayback)) {
            this.overviewPlaybacks.remove(overviewPlayback);
        }
        return this;
    }

    public ArrayList<OverviewPlayback> getOverviewPlaybacks() {
        return overviewPlaybacks;
    }

    /**
     * 手动
     */
    public TaskPlayback addPlayNaviManualPlayback(PlayNaviManualPlayback playNaviManualPlayback) {
        if (playNaviManualPlaybacks != null && !playNaviManualPlaybacks.contains(playNaviManualPlayback)) {
            this.playNaviManualPlaybacks.add(playNaviManualPlayback);
        }
        return this;
    }

    public ArrayList<PlayNaviManualPlayback> getPlayNaviManualPlaybacks() {
        return playNaviManualPlaybacks;
    }

    public TaskPlayback addIssueReportPlaybacks(IssueReportPlayback issueReportPlayback) {
        if (issueReportPlaybacks != null && !issueReportPlaybacks.contains(issueReportPlayback)) {
            this.issueReportPlaybacks.add(issueReportPlayback);
        }
        return this;
    }

    public TaskPlayback removeIssueReportPlaybacks(IssueReportPlayback issueReportPlayback) {
        if (issueReportPlaybacks != null && issueReportPlaybacks.contains(issueReportPlayback)) {
            this.issueReportPlaybacks.remove(issueReportPlayback);
        }
        return this;
    }

    /**
     * Traffic records follow the same contract: skip duplicates on add, remove the first equal
     * element on remove.
     */
    public TaskPlayback addTrafficPlaybacks(TrafficPlayback trafficPlayback) {
        if (trafficPlaybacks != null && !trafficPlaybacks.contains(trafficPlayback)) {
            this.trafficPlaybacks.add(trafficPlayback);
        }
        return this;
    }

    public TaskPlayback removeTrafficPlaybacks(TrafficPlayback trafficPlayback) {
        if (trafficPlaybacks != null && trafficPlaybacks.contains(trafficPlayback)) {
            this.trafficPlaybacks.remove(trafficPlayback);
        }
        return this;
    }

    public ArrayList<IssueReportPlayback> getIssueReportPlaybacks() {
        return issueReportPlaybacks;
    }

    public ArrayList<TrafficPlayback> getTrafficPlaybacks() {
        return trafficPlaybacks;
    }

    public TaskPlayback addTrafficLightPlaybacks(TrafficLightPlayback trafficLightPlayback) {
        if (trafficLightPlaybacks != null && !trafficLightPlaybacks.contains(trafficLightPlayback)) {
            trafficLightPlaybacks.add(trafficLightPlayback);
        }
        return this;
    }

    public TaskPlayback removeTrafficLightPlaybacks(TrafficLightPlayback trafficLightPlayback) {
        if (trafficLightPlaybacks != null && trafficLightPlaybacks.contains(trafficLightPlayback)) {
            trafficLightPlaybacks.remove(trafficLightPlayback);
        }
        return this;
    }

    public TaskPlayback addParallelRoutePlaybacks(ParallelRoutePlayback parallelRoutePlayback) {
        if (parallelRoutePlaybacks != null && !parallelRoutePlaybacks.contains(parallelRoutePlayback)) {
            this.parallelRoutePlaybacks.add(parallelRoutePlayback);
        }
        return this;
    }

    public TaskPlayback removeParallelRoutePlaybacks(ParallelRoutePlayback parallelRoutePlayback) {
        if (parallelRoutePlaybacks != null && parallelRoutePlaybacks.contains(parallelRoutePlayback)) {
            this.parallelRoutePlaybacks.remove(parallelRoutePlayback);
        }
        return this;
    }

    public ArrayList<ParallelRoutePlayback> getParallelRoutePlaybacks() {
        return parallelRoutePlaybacks;
    }

    /**
     * Multi-path events are only appended here; any other change goes through the list from
     * getMultiPathPlaybacks.
     */
    public TaskPlayback addMultiPathsPlayBack(MultiPathsPlayBack playBack) {
        if (multiPathsPlayBacks != null && !multiPathsPlayBacks.contains(playBack)) {
            this.multiPathsPlayBacks.add(playBack);
        }
        return this;
    }

    public ArrayList<MultiPathsPlayBack> getMultiPathPlaybacks() {
        return multiPathsPlayBacks;
    }

    /**
     * Checks the nested list for null but not extraMsg itself; duplicates by equals() are skipped.
     */
    public TaskPlayback addTbtMsgExtra(TbtMsgExtra msg) {
        if (extraMsg.tbtMsgExtras != null && !extraMsg.tbtMsgExtras.contains(msg)) {
            extraMsg.tbtMsgExtras.add(msg);
        }
        return this;
    }

    public TaskPlayback addTTSExtra(TTSMsgExtra msg) {
        if (extraMsg.ttsMsgExtras != null && !extraMsg.ttsMsgExtras.contains(msg)) {
            extraMsg.ttsMsgExtras.add(msg);
        }
        return this;
    }

    /**
     * Dark-mode events are appended in call order, skipping equal entries.
     */
    public TaskPlayback addDarkModePlayBack(DarkModePlayback darkModePlayBack) {
        if (darkModePlayBacks != null && !darkModePlayBacks.contains(darkModePlayBack)) {
            this.darkModePlayBacks.add(darkModePlayBack);
        }
        return this;
    }

    public ArrayList<DarkModePlayback> getDarkModePlaybacks() {
        return darkModePlayBacks;
    }

    /**
     * The session accessors below read and write indexInfo directly, so they see whatever
     * parseCommonInfoPlaybacks last copied in.
     */
    public String getUuid() {
        return indexInfo.uuid;
    }

    /**
     * Unlike the other setters this one returns void and cannot be chained.
     */
    public void setUuid(String uuid) {
        indexInfo.uuid = uuid;
    }

    public LatLngPlayback getStartLatLng() {
        return indexInfo.startLatLng;
    }

    /**
     * Stores the reference as given; passing null clears the start point.
     */
    public TaskPlayback setStartLatLng(LatLngPlayback startLatLng) {
        indexInfo.startLatLng = startLatLng;
        return this;
    }

    public LatLngPlayback getDestLatLng() {
        return indexInfo.destLatLng;
    }

    public TaskPlayback setDestLatLng(LatLngPlayback destLatLng) {
        indexInfo.destLatLng = destLatLng;
        return this;
    }

    public String getSessionId() {
        return indexInfo.sessionId;
    }

    public TaskPlayback setSessionId(String sessionId) {
        indexInfo.sessionId = sessionId;
        return this;
    }

    public VersionInfoPlayBack getVersionInfo() {
        return indexInfo.versionInfo;
    }

    /**
     * Replaces the whole version object; passing null makes getVersionInfo return null.
     */
    public TaskPlayback setVersionInfo(VersionInfoPlayBack versionInfo) {
        indexInfo.versionInfo = versionInfo;
        return this;
    }

    /**
     * Returns the raw value copied or set on indexInfo; it is 0 until something assigns it.
     */
    public long getStartNaviPlayback() {
        return indexInfo.startNaviPlayback;
    }

}
