/*
 * Maps a host container type to its "msi_"-prefixed name: "mrn", "mmp" and "msc" keep their names,
 * "titans" becomes "msi_knb", any other type gives "msi_known", and null gives null.
 */
package com.sankuai.xm.im.bridge.msi;

public class MSIConverter {
    public static String toMsiType(String type) {
        if(type == null) {
            return null;
        }

        String msiType;
        switch (type) {
            case "mrn":
                msiType = "mrn";
                break;
            case "mmp":
                msiType = "mmp";
                break;
            case "msc":
                msiType = "msc";
                break;
            case "titans":
                msiType = "knb";
                break;
            default:
                msiType = "known";
        }

        return "msi_" + msiType;
    }
}
