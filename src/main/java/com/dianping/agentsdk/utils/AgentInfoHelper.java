/*
 * Turns tables of key and class-name pairs into AgentInfo objects, each tagged with a zero-padded
 * "group.index" string that encodes its position. The static parse and build methods read the
 * pairs as [key, className] and pass each loaded class to createAgentInfo, which uses zeroPad and
 * digitCount for the tag. Separately, instances collect classes through registerAgent and turn
 * them into AgentInfo objects later through loadAgentInfos, so registration must come before
 * loading.
 */
package com.dianping.agentsdk.utils;

import com.dianping.agentsdk.framework.AgentInfo;
import com.dianping.agentsdk.framework.AgentInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AgentInfoHelper {

    /**
     * Filled by loadAgentInfos and returned directly, so callers get this same map rather than a
     * copy.
     */
    private HashMap<String, AgentInfo> agentInfos = new HashMap<>();
    /**
     * Keyed by the contextMd5 passed to registerAgent; registering the same key again replaces the
     * earlier bean.
     */
    private HashMap<String, AgentClassBean> agentClassBeans = new HashMap<>();

    /**
     * Pads on the left to digitLength characters, e.g. zeroPad(7, 3) gives "007"; an input that
     * already has digitLength or more digits comes back unpadded.
     */
    public static String zeroPad(int input, int digitLength) {
        int length = digitCount(input);
        String res = "";
        for (int i = 0; i < digitLength - length; i++) {
            res += "0";
        }
        return res + input;
    }

    public static Map<String, AgentInfo> buildAgentInfoMap(ArrayList<String[][][]> clsWrapperLst) {
        Map<String, AgentInfo> agentInfoMap = new HashMap<String, AgentInfo>();
        ArrayList<AgentInfo> agentInfoList = new ArrayList<AgentInfo>();
        // Counts groups across every wrapper first, so the padding width is the same for all
        // wrappers; e.g. wrappers with 3 and 12 groups give 15, so two digits.
        int groupCount = 0;
        for (int i = 0; i < clsWrapperLst.size(); i++) {
            if (clsWrapperLst.get(i) != null) {
                groupCount += clsWrapperLst.get(i).length;
            }
        }
        // Offset that turns a group's local index into a global one; in the example above, the
        // second wrapper's first group becomes index 3, tagged "03".
        int prevGroupCount = 0;
        for (int i = 0; i < clsWrapperLst.size(); i++) {
            if (clsWrapperLst.get(i) != null) {
                for (int j = 0; j < clsWrapperLst.get(i).length; j++) {
                    if (clsWrapperLst.get(i)[j] != null) {
                        for (int k = 0; k < clsWrapperLst.get(i)[j].length; k++) {
                            Class cls;
                            try {
                                cls = Class.forName(clsWrapperLst.get(i)[j][k][1]);
                                // A class that fails to load is printed and skipped; a repeated
                                // key overwrites the earlier entry in this unordered map.
                                agentInfoMap.put(clsWrapperLst.get(i)[j][k][0], createAgentInfo(cls, j + prevGroupCount, k, groupCount, clsWrapperLst.get(i)[j].length));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                prevGroupCount += clsWrapperLst.get(i).length;
            }
        }
        return agentInfoMap;
    }

    /**
     * The agent index is padded to the digit count of its group's size, e.g. group 3 of 15 and
     * agent 2 of 10 give "03.02"; classes that do not implement AgentInterface get a null agent
     * class and are kept in nonAgentClass instead.
     */
    public static AgentInfo createAgentInfo(Class cls, int aGroupIndex, int agentMap, int aGroupCount, int mapCount) {
        if (AgentInterface.class.isAssignableFrom(cls)) {
            return new AgentInfo(cls, zeroPad(aGroupIndex, digitCount(aGroupCount)) + "." + zeroPad(agentMap, digitCount(mapCount)));
        } else {
            AgentInfo temp = new AgentInfo(null, zeroPad(aGroupIndex, digitCount(aGroupCount)) + "." + zeroPad(agentMap, digitCount(mapCount)));
            temp.nonAgentClass = cls;
            return temp;
        }
    }

    /**
     * Tags use only this wrapper's own group count, and a null group is skipped without consuming
     * an index.
     */
    public static Map<String, AgentInfo> parseAgentInfos(String[][][] clsWrapper) {
        if (clsWrapper == null) {
            return null;
        }
        // Insertion order keeps agents in table order; a duplicate key keeps its first position
        // but takes the later value.
        LinkedHashMap<String, AgentInfo> agentInfoMap = new LinkedHashMap<>();
        for (int i = 0; i < clsWrapper.length; i++) {
            String[][] agentMap = clsWrapper[i];
            if (agentMap != null) {
                for (int j = 0; j < agentMap.length; j++) {
                    Class cls;
                    try {
                        cls = Class.forName(agentMap[j][1]);
                        agentInfoMap.put(agentMap[j][0], createAgentInfo(cls, i, j, clsWrapper.length, agentMap.length));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return agentInfoMap;
    }

    /**
     * Classes that fail to load are skipped without any report; earlier results stay in the map,
     * because entries are never removed.
     */
    public Map<String, AgentInfo> loadAgentInfos() {
        for (Map.Entry<String, AgentClassBean> entry : agentClassBeans.entrySet()) {
            try {
                AgentInfo info = new AgentInfo((Class<AgentInterface>) Class.forName(entry.getValue().className), entry.getValue().agentId);
                agentInfos.put(entry.getKey(), info);
            } catch (Exception e) {
            }
        }

        return agentInfos;
    }

    /**
     * Inner, non-static class, so each bean is created through a helper instance, as registerAgent
     * does.
     */
    public class AgentClassBean {
        public String className;
        public String agentId;
        public AgentClassBean(String className, String agentId) {
            this.className = className;
            this.agentId = agentId;
        }

    }

    /**
     * Counts decimal digits of a non-negative value, e.g. 15 gives log10 about 1.18, truncated to
     * 1, plus 1 gives 2; zero is handled apart because log10(0) is negative infinity.
     */
    public static int digitCount(int number) {
        if (number == 0)
            return 1;
        return (int) Math.log10(number) + 1;
    }

    public void registerAgent(String contextMd5, String className, String agentId) {
        agentClassBeans.put(contextMd5, new AgentClassBean(className, agentId));
    }
}
