/*
 * Builds a TaskPlayback from one record file. Every record type registered in
 * RecordTypeParams.TYPE_CLASS_MAP is read through BaseRecordManager.readRecordsFromFile, and each
 * type's list is then copied into the matching TaskPlayback list. The integer keys of that map
 * pick the target field in a switch, and keys with no case contribute nothing. Null is returned
 * only when the read yields no map, so a file without usable records still gives an empty
 * TaskPlayback.
 */
package com.meituan.sankuai.navisdk.playback.utils;

import com.meituan.sankuai.navisdk.playback.data.TaskPlayback;
import com.meituan.sankuai.navisdk.record.BaseRecordManager;
import com.meituan.sankuai.navisdk.record.RecordTypeParams;
import com.meituan.sankuai.navisdk.utils.ListUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class RecordDataConvertUtil {
    public static TaskPlayback convertToPlayback(File file) {
        HashMap<Integer, Class> TYPE_CLASS_MAP = RecordTypeParams.TYPE_CLASS_MAP;
        // The same type-to-class map is handed to the reader so each record type is parsed into
        // its class, and that map's keys then drive the copy loop below.
        HashMap<Integer, ArrayList> recordsMap = BaseRecordManager.readRecordsFromFile(TYPE_CLASS_MAP, file);
        if (recordsMap == null) {
            return null;
        }
        TaskPlayback playback = new TaskPlayback();
        // Iterates the registry's keys rather than recordsMap's, so types found in the file but
        // absent from the registry are never copied, and a registered type missing from the file
        // gives a null list.
        Iterator<Integer> iterator = TYPE_CLASS_MAP.keySet().iterator();
        while (iterator.hasNext()) {
            // Unboxing the Integer key would throw NullPointerException if the map held a null
            // key.
            int k = iterator.next();
            // Each key targets a distinct list, so the order of the cases has no effect on the
            // result.
            switch (k) {
                case 0: {
                    ArrayList list = recordsMap.get(k);
                    // Only lists that ListUtils.isListNotEmpty accepts are appended; the same
                    // guard repeats in every case below.
                    if (ListUtils.isListNotEmpty(list)) {
                        playback.naviPathPlaybacks.addAll(list);
                    }
                    break;
                }
                case 1: {
                    ArrayList list = recordsMap.get(k);
                    if (ListUtils.isListNotEmpty(list)) {
                        playback.locationPlaybacks.addAll(list);
                    }
                    break;
                }
                case 6: {
                    ArrayList list = recordsMap.get(k);
                    if (ListUtils.isListNotEmpty(list)) {
                        playback.commonInfoPlaybacks.addAll(list);
                    }
                    break;
                }
                case 14:{
                    ArrayList list = recordsMap.get(k);
                    if (ListUtils.isListNotEmpty(list)) {
                        playback.playNaviManualPlaybacks.addAll(list);
                    }
                    break;
                }
                case 5: {
                    ArrayList list = recordsMap.get(k);
                    if (ListUtils.isListNotEmpty(list)) {
                        playback.issueReportPlaybacks.addAll(list);
                    }
                    break;
                }
                case 15:{
                    ArrayList list = recordsMap.get(k);
                    if (ListUtils.isListNotEmpty(list)) {
                        playback.wayPointPlaybacks.addAll(list);
                    }
                    break;
                }
                case 16: {
                    ArrayList list = recordsMap.get(k);
                    if (ListUtils.isListNotEmpty(list)) {
                        playback.multiPathsPlayBacks.addAll(list);
                    }
                    break;
                }
                case 17:{
                    ArrayList list = recordsMap.get(k);
                    if (ListUtils.isListNotEmpty(list)) {
                        playback.darkModePlayBacks.addAll(list);
                    }
                    break;
                }
                case 18:{
                    ArrayList list = recordsMap.get(k);
                    if (ListUtils.isListNotEmpty(list)) {
                        // This case and case 8 fill lists nested under playback.extraMsg rather
                        // than top-level lists, so extraMsg must be non-null on a new
                        // TaskPlayback.
                        playback.extraMsg.tbtMsgExtras.addAll(list);
                    }
                    break;
                }
                case 8:{
                    ArrayList list = recordsMap.get(k);
                    if (ListUtils.isListNotEmpty(list)) {
                        playback.extraMsg.ttsMsgExtras.addAll(list);
                    }
                    break;
                }
                case 3: {
                    ArrayList list = recordsMap.get(k);
                    if (ListUtils.isListNotEmpty(list)) {
                        playback.trafficPlaybacks.addAll(list);
                    }
                    break;
                }
                case 19: {
                    ArrayList list = recordsMap.get(k);
                    if (ListUtils.isListNotEmpty(list)) {
                        playback.trafficLightPlaybacks.addAll(list);
                    }
                    break;
                }
                case 10:{
                    ArrayList list = recordsMap.get(k);
                    if (ListUtils.isListNotEmpty(list)) {
                        playback.parallelRoutePlaybacks.addAll(list);
                    }
                    break;
                }
                case 4: {
                    ArrayList list = recordsMap.get(k);
                    if (ListUtils.isListNotEmpty(list)) {
                        playback.overviewPlaybacks.addAll(list);
                    }
                    break;
                }
                case 2: {
                    ArrayList list = recordsMap.get(k);
                    if (ListUtils.isListNotEmpty(list)) {
                        playback.rLinkPlaybacks.addAll(list);
                    }
                    break;
                }

            }
        }
        return playback;
    }
}
