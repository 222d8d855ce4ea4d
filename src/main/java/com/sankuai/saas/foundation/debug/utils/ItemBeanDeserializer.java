/*
 * A fastjson deserializer that turns one JSON object into one of four item bean types, chosen by
 * its integer "viewType". deserialze parses the whole object first and then hands it to a
 * type-specific builder, which copies the known fields onto a new bean. Group titles contain
 * nested "options" that are converted back through fastjson as IItemBean, so a tree of groups and
 * items can be built in one pass.
 */
package com.sankuai.saas.foundation.debug.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.JSONToken;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.sankuai.saas.foundation.debug.ui.bean.GroupTitleItemBean;
import com.sankuai.saas.foundation.debug.ui.bean.IItemBean;
import com.sankuai.saas.foundation.debug.ui.bean.InputItemBean;
import com.sankuai.saas.foundation.debug.ui.bean.SwitchItemBean;
import com.sankuai.saas.foundation.debug.ui.bean.TextItemBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ItemBeanDeserializer implements ObjectDeserializer {

    /**
     * A holder class delays creation until the first getInstance call, and JVM class
     * initialization makes that creation happen only once.
     */
    private static class InnerHolder {
        private static final ObjectDeserializer INSTANCE = new ItemBeanDeserializer();
    }

    public static ObjectDeserializer getInstance() {
        return InnerHolder.INSTANCE;
    }

    /**
     * Item beans are always JSON objects, so parsing starts at "{".
     */
    @Override
    public int getFastMatchToken() {
        return JSONToken.LBRACE;
    }

    @Override
    public IItemBean deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
        // The object is read completely before dispatch, so each builder reads fields in any order
        // it likes.
        JSONObject jsonObject = parser.parseObject();
        // A missing "viewType" yields 0, so an object without it is built as a group title.
        int viewType = jsonObject.getIntValue("viewType");
        switch (viewType) {
            case 0:
                return parseGroupTitleItemBean(jsonObject);
            case 1:
                return parseTextItemBean(jsonObject);
            case 2:
                return parseSwitchItemBean(jsonObject);
            case 3:
                return parseInputItemBean(jsonObject);
            // Any code outside 0 to 3, such as 4 or -1, stops parsing with an exception and no
            // message.
            default:
                throw new IllegalArgumentException();
        }
    }

    private static GroupTitleItemBean parseGroupTitleItemBean(JSONObject jsonObject) {
        GroupTitleItemBean itemBean = new GroupTitleItemBean();
        itemBean.setTitle(jsonObject.getString("title"));
        // A missing or empty "options" array skips the setter, so the bean keeps its own default
        // options.
        JSONArray jArray = jsonObject.getJSONArray("options");
        if (jArray != null && jArray.size() > 0) {
            // Each element is converted as IItemBean, so nested items go through whatever
            // deserializer fastjson uses for that interface.
            itemBean.setOptions(jArray.toJavaList(IItemBean.class));
        }
        return itemBean;
    }

    private static InputItemBean parseInputItemBean(JSONObject jsonObject) {
        InputItemBean itemBean = new InputItemBean();
        itemBean.setKey(jsonObject.getString("key"));

        // "enable" is set only when the key is present, so an absent key keeps the bean default
        // instead of forcing false.
        if (jsonObject.containsKey("enable")) {
            itemBean.setEnable(jsonObject.getBooleanValue("enable"));
        }
        itemBean.setEnableDependentKey(jsonObject.getString("enableDependentKey"));

        itemBean.setTitle(jsonObject.getString("title"));

        // Each entry copies three string fields; any field missing from the JSON becomes null.
        JSONArray jArray = jsonObject.getJSONArray("entries");
        if (jArray != null && jArray.size() > 0) {
            List<InputItemBean.Entry> entries = new ArrayList<>();
            int size = jArray.size();
            for (int i = 0; i < size; i++) {
                JSONObject jObj = jArray.getJSONObject(i);
                InputItemBean.Entry entry = new InputItemBean.Entry();
                entry.setStorageKey(jObj.getString("storageKey"));
                entry.setDefaultValue(jObj.getString("defaultValue"));
                entry.setDesc(jObj.getString("desc"));
                entries.add(entry);
            }
            itemBean.setEntries(entries);
        }
        itemBean.setRoute(jsonObject.getString("route"));

        return itemBean;
    }

    private static SwitchItemBean parseSwitchItemBean(JSONObject jsonObject) {
        SwitchItemBean itemBean = new SwitchItemBean();
        itemBean.setKey(jsonObject.getString("key"));

        if (jsonObject.containsKey("enable")) {
            itemBean.setEnable(jsonObject.getBooleanValue("enable"));
        }
        itemBean.setEnableDependentKey(jsonObject.getString("enableDependentKey"));

        // The dependency list is read as strings only when the key exists, and otherwise the
        // bean's own value stays in place.
        if (jsonObject.containsKey("enableDependencies")) {
            itemBean.setEnableDependencies(jsonObject.getJSONArray("enableDependencies").toJavaList(String.class));
        }

        itemBean.setTitle(jsonObject.getString("title"));
        itemBean.setSummary(jsonObject.getString("summary"));
        itemBean.setSummaryOn(jsonObject.getString("summaryOn"));
        itemBean.setSummaryOff(jsonObject.getString("summaryOff"));
        // A missing "defaultValue" reads as false.
        itemBean.setDefaultValue(jsonObject.getBooleanValue("defaultValue"));
        itemBean.setStorageKey(jsonObject.getString("storageKey"));
        itemBean.setRoute(jsonObject.getString("route"));
        return itemBean;
    }

    /**
     * Builds the simplest item: key, enable state, dependency key, title, summary and route, with
     * no stored value.
     */
    private static TextItemBean parseTextItemBean(JSONObject jsonObject) {
        TextItemBean itemBean = new TextItemBean();
        itemBean.setKey(jsonObject.getString("key"));

        if (jsonObject.containsKey("enable")) {
            itemBean.setEnable(jsonObject.getBooleanValue("enable"));
        }
        itemBean.setEnableDependentKey(jsonObject.getString("enableDependentKey"));

        itemBean.setTitle(jsonObject.getString("title"));
        itemBean.setSummary(jsonObject.getString("summary"));
        itemBean.setRoute(jsonObject.getString("route"));
        return itemBean;
    }
}
