/*
 * Keeps one device per LPT port, preserving list order so the first device seen for each port
 * wins; devices whose names contain no LPT port are dropped.
 */
package com.sankuai.erp.core.utils;

import com.sankuai.peripheral.manage.Device;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParallelPortUtils {
    private static final Pattern lptPattern = Pattern.compile("^.*(LPT\\d{1,3}).*$");

    public static List<Device> filterUniqueLptDevices(List<Device> devices) {
        HashSet<String> connectedPorts = new HashSet<>();
        List<Device> uniqueLptDevices = new LinkedList<>();
        for (Device device : devices) {
            // Trimming and upper-casing let "lpt1 " match. The group is LPT plus one to three
            // digits, so "Printer on LPT2" counts as "LPT2".
            Matcher matcher = lptPattern.matcher(device.deviceName.trim().toUpperCase());
            if (matcher.matches()) {
                String portName = matcher.group(1);
                if (!connectedPorts.contains(portName)) {
                    connectedPorts.add(portName);
                    uniqueLptDevices.add(device);
                }
            }
        }

        return uniqueLptDevices;
    }
}
