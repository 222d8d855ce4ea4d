/*
 * Static helpers for Android resources. They read a resource's string value and its last
 * dot-separated segment, and parse an emotion-list XML, including parent lists loaded recursively,
 * into Emotion objects. They also check whether a layout or XML resource can be opened, falling
 * back to a default id if not, look up ids by name, and test whether a TypedArray entry is a
 * color. Failures are caught and turned into null, 0 or the default id rather than thrown.
 */
package com.sankuai.xm.imui.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.TypedValue;

import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.im.utils.IMLog;
import com.sankuai.xm.imui.common.entity.Emotion;
import com.sankuai.xm.monitor.statistics.ExceptionStatisticsContext;

import java.util.ArrayList;
import java.util.List;

public class ResourcesUtils {

    public static String getResourceFileName(Context context, int resId) {
        String title = getResourceValue(context, resId);
        if (title != null) {
            // Example: a value of "smile.png" yields "png"; a value with no dot, or with a
            // trailing dot, yields null.
            int separator = title.lastIndexOf('.');
            if (separator > -1 && separator + 1 < title.length()) {
                return title.substring(separator + 1);
            }
        }
        return null;
    }

    public static String getResourceValue(Context context, int resId) {
        TypedValue value = new TypedValue();

        // A missing resId is logged and leaves value.string null, so the method returns null
        // instead of throwing.
        try {
            context.getResources().getValue(resId, value, true);
        } catch (Exception ex) {
            IMUILog.d(ex);
        }

        CharSequence cs = value.string;
        return cs == null ? null : cs.toString();
    }

    public static List<Emotion> parseEmotions(Context context, int resId) {
        if (resId == 0 || context == null) {
            return null;
        }
        Emotion currentEmotion = null;
        List<Emotion> emotions = null;
        XmlResourceParser parser = null;

        try {
            parser = context.getResources().getXml(resId);
            int eventType = parser.getEventType();
            while (eventType != XmlResourceParser.END_DOCUMENT) {
                String tagName = parser.getName();
                switch (eventType) {
                    case XmlResourceParser.START_DOCUMENT:
                        IMLog.logInfo("ResourceUtils", "Start document");
                        break;
                    case XmlResourceParser.START_TAG:
                        if ("list".equalsIgnoreCase(tagName)) {
                            // A list tag starts a fresh list and discards anything gathered before
                            // it. Entries from the list named by its parent attribute are parsed
                            // recursively by this same method and added first.
                            emotions = new ArrayList<>();
                            int parentId = parser.getAttributeResourceValue(null, "parent", 0);
                            if (parentId != 0) {
                                List<Emotion> parentEmotions = parseEmotions(context, parentId);
                                if (!CollectionUtils.isEmpty(parentEmotions)) {
                                    emotions.addAll(parentEmotions);
                                }
                            }
                        } else if ("emotion".equalsIgnoreCase(tagName)) {
                            if (emotions == null) {
                                // An emotion before any list tag aborts the whole parse with null.
                                return null;
                            }
                            currentEmotion = new Emotion();
                            currentEmotion.iconResId = parser.getAttributeResourceValue(null, "icon", 0);
                            currentEmotion.type = parser.getAttributeIntValue(null, "type", 0);
                            currentEmotion.showName = parser.getAttributeBooleanValue(null, "show_name", false);
                            // The name attribute may be a string resource reference or a literal;
                            // a reference is resolved through the context.
                            int resolvedId = parser.getAttributeResourceValue(null, "name", 0);
                            if (resolvedId != 0) {
                                currentEmotion.name = context.getString(resolvedId);
                            } else {
                                currentEmotion.name = parser.getAttributeValue(null, "name");
                            }
                            currentEmotion.iconSuffix = getResourceFileName(context, currentEmotion.iconResId);
                            emotions.add(currentEmotion);
                        } else if ("item".equalsIgnoreCase(tagName)) {
                            if (currentEmotion == null) {
                                // An item outside an emotion stops parsing and returns what has
                                // been collected so far.
                                return emotions;
                            }
                            Emotion.EmotionItem emotionItem = new Emotion.EmotionItem();
                            currentEmotion.items.add(emotionItem);
                            emotionItem.iconResId = parser.getAttributeResourceValue(null, "icon", 0);
                            // nextText consumes everything up to the item's end tag, so that tag
                            // never reaches the END_TAG case and currentEmotion stays set for the
                            // following items.
                            emotionItem.text = parser.nextText();
                        }
                        break;
                    case XmlResourceParser.END_TAG:
                        // Ends the current emotion, so any item after its closing tag counts as
                        // outside an emotion.
                        currentEmotion = null;
                        break;
                    default:
                        break;
                }

                eventType = parser.next();
            }

        } catch (Exception ex) {
            // On a parse error the failure is reported and logged, and the entries gathered so far
            // are still returned.
            ExceptionStatisticsContext.report("imui", "ResourcesUtils::parserEmotion", ex);
            IMUILog.d(ex);
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
        return emotions;
    }

    public static int resolveLayoutId(Context context, int layoutId, int defaultId) {
        if (layoutId == 0) {
            return defaultId;
        }
        int resolveId = defaultId;
        try {
            // Opening and closing the parser only checks that the layout exists; a missing id
            // throws and keeps defaultId.
            context.getResources().getLayout(layoutId).close();
            resolveId = layoutId;
        } catch (Exception ex) {
            // 布局不存在时使用默认布局
        }
        return resolveId;
    }

    public static int getResourceId(Context context, String type, String name) {
        try {
            Resources resources = context.getResources();
            // getIdentifier returns 0 when nothing matches, the same value any thrown error
            // produces.
            return resources.getIdentifier(name, type, context.getPackageName());
        } catch (Throwable th) {
            return 0;
        }
    }

    public static int resolveXmlId(Context context, int xmlId, int defaultId) {
        int resolveId = defaultId;
        try {
            // Same check as resolveLayoutId but without the zero test; an id of 0 fails the lookup
            // and yields defaultId.
            context.getResources().getXml(xmlId).close();
            resolveId = xmlId;
        } catch (Exception ex) {
            // xml不存在时使用默认资源
        }
        return resolveId;
    }

    public static int getArrayType(TypedArray array, int index) {
        return array.getType(index);
    }

    public static boolean isColorAttribute(TypedArray arr, int index) {
        int type = getArrayType(arr, index);
        // True only when the type lies within the inclusive range of color integer types.
        return type >= TypedValue.TYPE_FIRST_COLOR_INT && type <= TypedValue.TYPE_LAST_COLOR_INT;
    }
}
