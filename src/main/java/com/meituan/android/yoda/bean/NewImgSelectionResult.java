/*
 * Turns the "prompt" map of a YodaResult into a click-selection challenge: message, items, hint
 * digits, type and cn. parse decrypts the hint with the caller's token and hands the plain text to
 * getHintArray, which turns each digit into an int.
 */
package com.meituan.android.yoda.bean;

import androidx.annotation.Keep;
import android.text.TextUtils;

import com.meituan.android.yoda.xxtea.NineDiagramEncryption;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@Keep
public class NewImgSelectionResult {
    public final static int ICON_CLICK = 1;
    public final static int LANGUAGE_CLICK = 2;
    public final static int WORD_CLICK = 3;
    public final static int SPACE_CLICK = 4;

    public String message;
    public List<String> items;

    // 提示信息
    public int[] hint;

    // 类型，取值见 ICON_CLICK、LANGUAGE_CLICK、WORD_CLICK、SPACE_CLICK
    public int type;

    public int cn;

    /**
     * Returns null when data has no "prompt" map; type and cn must be present, since unboxing a
     * missing one throws NullPointerException.
     */
    public static NewImgSelectionResult parse(YodaResult result, String token) {
        Map<String, Object> prompts = (Map) result.data.get("prompt");
        if (prompts == null)  return null;

        NewImgSelectionResult newImgSlctnResult = new NewImgSelectionResult();
        newImgSlctnResult.message = (String) prompts.get("message");
        newImgSlctnResult.items = (List<String>) prompts.get("items");
        String hint = NineDiagramEncryption.decrypt((String) prompts.get("hint"), token);
        if (!TextUtils.isEmpty(hint))
            newImgSlctnResult.hint = getHintArray(hint);
        else
            newImgSlctnResult.hint = null;

        // The map must hold these as Double or the cast throws; intValue truncates, so 3.0 becomes
        // 3.
        Double type = (Double) prompts.get("type");
        newImgSlctnResult.type = type.intValue();

        Double cn = (Double) prompts.get("cn");
        newImgSlctnResult.cn = cn.intValue();

        return  newImgSlctnResult;
    }

    // 去掉下划线后将提示串逐字符转为数字数组
    public static int[] getHintArray(String hint) {
        // Example: " 1_2_3 " trims and drops underscores to "123", then split("") gives one string
        // per character; some runtimes put an empty string first, which the branch below skips.
        String[] strHintArray = hint.trim().replace("_", "").split("");
        String[] strHintSubArray = Arrays.copyOfRange(strHintArray, 1, strHintArray.length);

        int hintArray[] = null;
        // With a leading empty element the rest is parsed and a non-digit leaves 0 in its slot;
        // otherwise every element is parsed and a non-digit throws NumberFormatException. "123"
        // yields [1, 2, 3] either way.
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
