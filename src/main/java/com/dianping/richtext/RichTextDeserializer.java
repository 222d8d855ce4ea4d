/*
 * Lets Gson build the right ButterflyContentInfo subtype from JSON by reading the type field. A
 * value of 1 gives a ButterflyImageInfo; any other value, or a missing field, gives a
 * ButterflyTextInfo. Input that is not a JSON object gives an empty ButterflyTextInfo.
 */
package com.dianping.richtext;

import com.dianping.richtext.model.ButterflyContentInfo;
import com.dianping.richtext.model.ButterflyImageInfo;
import com.dianping.richtext.model.ButterflyTextInfo;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Json String -> ButterflyContentInfo
 */
public class RichTextDeserializer implements JsonDeserializer<ButterflyContentInfo>{

    /**
     * A plain Gson without the hierarchy adapter, because the adapter-registered instance would
     * route the subtype parse back into this method. Nested content fields are therefore bound by
     * Gson's default rules rather than by this class.
     */
    private static Gson g = new Gson();

    @Override
    public ButterflyContentInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject;
        if(json instanceof JsonObject){
            jsonObject = json.getAsJsonObject();
        }else{
            // if json is not a valid object, return an empty ButterflyTextInfo.
            return new ButterflyTextInfo();
        }

        int type = 0;
        // The short key is tried first, then the long name that keyToName gives for it.
        if(jsonObject.has(RichTextKey.KEY_TYPE)){
            type = jsonObject.get(RichTextKey.KEY_TYPE).getAsInt();
        }else if(jsonObject.has(RichTextKey.keyToName.get(RichTextKey.KEY_TYPE))){
            type = jsonObject.get(RichTextKey.keyToName.get(RichTextKey.KEY_TYPE)).getAsInt();
        }

        ButterflyContentInfo catInfo;

        // type 1 is an image
        if(type == 1){
            catInfo = g.fromJson(jsonObject, ButterflyImageInfo.class);
        }else {
            catInfo = g.fromJson(jsonObject, ButterflyTextInfo.class);
        }
        return catInfo;
    }
}
