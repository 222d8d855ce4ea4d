/*
 * Holds the safe mode screen's texts in static fields, filled by walking an XML resource given by
 * id. In each string element, the name attribute selects a field, and the event after its start
 * tag supplies the value. Unknown names are ignored. Fields stay empty until loadTexts runs, and a
 * later call overwrites only the names it finds.
 */
package com.meituan.metrics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

public class SafeModeText {
    public static String mainText = "";
    public static String noteText = "";
    public static String hasFixText = "";
    public static String cleanText = "";
    public static String needUpgradeText = "";
    public static String solution1Text = "";
    public static String solution2Text = "";
    public static String restartText = "";
    public static String upgradeText = "";
    public static String exitText = "";
    public static String phoneNumber = "";
    public static String hotFixFailureText = "";

    /**
     * A parsing error is printed and ends the walk early. Fields already set keep their new
     * values, and the parser is closed either way.
     */
    public static void loadTexts(Context context, int id) {
        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(id);
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                // Only start tags named string with a name attribute are handled; every other
                // event is skipped by the next at the bottom of the loop.
                if (parser.getEventType() == XmlPullParser.START_TAG && "string".equals(parser.getName())) {
                    String name = parser.getAttributeValue(null, "name");
                    if (name != null) {
                        // Moves from the start tag to the event that follows, which normally holds
                        // the element's text.
                        parser.next();
                        String value = parser.getText();
                        switch (name) {
                            case "safe_mode":
                                mainText = value;
                                break;
                            case "safe_mode_try_fix":
                                noteText = value;
                                break;
                            case "safe_mode_has_fix":
                                hasFixText = value;
                                break;
                            case "safe_mode_has_clean":
                                cleanText = value;
                                break;
                            case "safe_mode_need_upgrade":
                                needUpgradeText = value;
                                break;
                            case "safe_mode_solution_1":
                                solution1Text = value;
                                break;
                            case "safe_mode_solution_2":
                                solution2Text = value;
                                break;
                            case "safe_mode_restart_app":
                                restartText = value;
                                break;
                            case "safe_mode_to_upgrade":
                                upgradeText = value;
                                break;
                            case "safe_mode_exit":
                                exitText = value;
                                break;
                            case "safe_mode_customer_service_phone_number":
                                phoneNumber = value;
                                break;
                            case "safe_mode_hotfix_failure":
                                hotFixFailureText = value;
                                break;
                        }
                    }
                }
                // Advances after every event, including right after a value has been read, so the
                // loop always makes progress toward END_DOCUMENT.
                parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
    }
}
