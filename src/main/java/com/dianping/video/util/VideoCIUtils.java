/*
 * Reports whether the device's Build.MODEL matches one of several fixed lists of model strings,
 * and each list is rebuilt on every call. Two methods match when the model contains any listed
 * string, and the rest need an exact, case-sensitive match.
 */
package com.dianping.video.util;

import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;

public class VideoCIUtils {
  public static boolean isVivoNexModel() {
    ArrayList<String> vivoNexModels = new ArrayList<>(Arrays.asList("vivo NEX"));
    String model = Build.MODEL;
    for (String vivoNexModel : vivoNexModels) {
      // Substring match: a model string with extra text around the listed one still matches, and a
      // null model matches nothing.
      if (model != null && model.contains(vivoNexModel)) {
        return true;
      }
    }
    return false;
  }

  public static boolean isNexus5XModel() {
    ArrayList<String> nexus5XModels = new ArrayList<>(Arrays.asList("Nexus 5X"));
    String model = Build.MODEL;
    // Exact match through ArrayList.contains. A null model returns false because no list holds
    // null.
    if (nexus5XModels.contains(model)) {
      return true;
    }
    return false;
  }

  public static boolean isOd103Model() {
    ArrayList<String> od103Models = new ArrayList<>(Arrays.asList("OD103"));
    String model = Build.MODEL;
    if (od103Models.contains(model)) {
      return true;
    }
    return false;
  }

  public static boolean isRliModel() {
    // Seven exact strings. Variants with a trailing letter are listed separately because a suffix
    // would not match.
    ArrayList<String> rliModels = new ArrayList<>(Arrays.asList("RLI-AN00", "RLI-N29", "TAH-AN00", "TAH-N29","TAH-AN00m","RHA-AN00m", "SM-A2070"));
    String model = Build.MODEL;
    if (rliModels.contains(model)) {
      return true;
    }
    return false;
  }

  public static boolean isNexus6PModel() {
    ArrayList<String> nexus6PModels = new ArrayList<>(Arrays.asList("Nexus 6P"));
    String model = Build.MODEL;
    if (nexus6PModels.contains(model)) {
      return true;
    }
    return false;
  }

  public static boolean isVivoX9Model() {
    ArrayList<String> vivoX9Models = new ArrayList<>(Arrays.asList(
            "SM-C9000",
            "DIG-AL00",
            "1505-A02",
            "Vivo X9"
    ));

    String model = Build.MODEL;
    // One entry here is also the only entry of the last method, so that device answers true to
    // both.
    if (vivoX9Models.contains(model)) {
      return true;
    }
    return false;
  }

  public static boolean isHuaweiModel() {
    ArrayList<String> huawei = new ArrayList<>(Arrays.asList(
            "H60-L01",
            "H60-L11",
            "H60-L02",
            "H60-L12",
            "H60-L21",
            "H60-L03",
            "MT7-TL10",
            "MT7-TL00",
            "MT7-CL00",
            "MT7-UL00",
            "EVA-AL00",
            "EVA-AL10",
            "EVA-DL00",
            "EVA-TL00",
            "NXT-AL10",
            "NXT-TL00",
            "NXT-CL00",
            "NXT-DL00",
            "KNT-AL10",
            "KNT-AL20",
            "KNT-UL10",
            "KNT-TL10",
            "FRD-AL00",
            "FRD-DL00",
            "VIE-AL10",
            "FRD-AL10"
    ));
    String model = Build.MODEL;
    // Substring match over 26 entries, returning true on the first hit.
    for (String vivoNexModel : huawei) {
      if (model != null && model.contains(vivoNexModel)) {
        return true;
      }
    }
    return false;

  }

  public static boolean isSamsungC9000Model() {
    ArrayList<String> samsungC9000Models = new ArrayList<>(Arrays.asList("SM-C9000"));
    String model = Build.MODEL;
    if (samsungC9000Models.contains(model)) {
      return true;
    }
    return false;
  }

}
