/*
 * Turns the "prompt" map of a YodaResult into a nine-grid challenge: messages split from one
 * string, the item list, hint digits decrypted with the caller's token, and the type.
 */
package com.meituan.android.yoda.bean;

import com.meituan.android.yoda.xxtea.NineDiagramEncryption;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class NineDiagramResult {

    public String[] messages;
    public List items;

    // 提示信息
    public int[] hint;

    // 类型
    public int type;

    public static NineDiagramResult parse(YodaResult result, String token) {
        Map<String, Object> prompts = (Map) result.data.get("prompt");
        if (prompts == null)  return null;

        NineDiagramResult nineDiagramResult = new NineDiagramResult();
        // split takes a regex, so the asterisks are escaped: "a***b" gives ["a", "b"]; a missing
        // message throws NullPointerException.
        nineDiagramResult.messages = ((String) prompts.get("message")).split("\\*\\*\\*");
        nineDiagramResult.items = (List) prompts.get("items");
        String hintString = NineDiagramEncryption.decrypt((String)prompts.get("hint"), token);

        // Only null skips parsing, leaving hint null; an empty decrypted string gives an empty
        // array, since its split has just one empty element.
        if (hintString != null)
            nineDiagramResult.hint = getHintArray(hintString);

        Double type = (Double) prompts.get("type");
        nineDiagramResult.type = type.intValue();

        return  nineDiagramResult;
    }

    // 去掉下划线后将提示串逐字符转为数字数组
    public static int[] getHintArray(String hint) {
        // Same digit conversion as the selection result: underscores dropped, one int per
        // character, with the leading empty element some runtimes produce skipped.
        String[] strHintArray = hint.trim().replace("_", "").split("");
        String[] strHintSubArray = Arrays.copyOfRange(strHintArray, 1, strHintArray.length);

        int hintArray[] = null;
        if (strHintArray[0].isEmpty()) {
            hintArray = new int[strHintSubArray.length];
            for (int i = 0; i < hintArray.length; i++) {
                try {
                    hintArray[i] = Integer.parseInt(strHintSubArray[i]);
                } catch (Exception e) {

                }
            }
        } else {
            hintArray = new int[strHintArray.length];
            for (int i = 0; i < hintArray.length; i++)
                hintArray[i] = Integer.parseInt(strHintArray[i]);
        }

        return hintArray;
    }
}
