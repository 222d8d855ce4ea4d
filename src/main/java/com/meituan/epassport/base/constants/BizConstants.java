/*
 * Holds the phone country-code tables and the helpers that turn the configured country code into a
 * display name and back into a number. interCodeNames and interCodeValues are parallel arrays
 * matched by index. interCodeItems repeats the same four entries with their numeric codes for the
 * popup list. getInterCode chains the helpers: getInterCodeName picks a configured code and maps
 * it to its name, extractInterCodeName cuts the "+NN" prefix out of that name, and parseInterCode
 * turns the prefix into an int, falling back to 86.
 */
package com.meituan.epassport.base.constants;

import android.text.TextUtils;

import com.meituan.epassport.base.ParamsManager;
import com.meituan.epassport.base.R;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.base.widgets.PopupListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 业务常量
 */
public class BizConstants {

    // 默认国际号码
    private static final int DEFAULT_INTER_CODE = 86;

    public static final String INTER_CODE = "inter_code";

    public static final String PHONE_NUM = "phone_num";

    public static final String CURRENT_ACCOUNT_ALREADY_BINDED = "current_account_already_binded";

    public static final String SUB_ACC_ID = "subAcc_Id";

    public static final int ITEM_ONE = 1;

    public static final int ITEM_ZERO = 0;

    public static final int ITEM_ONE_ALT = 1;

    public static final int ITEM_TWO = 2;

    public static final int ITEM_THREE = 3;
    /**
     * interCodeNames[i] is the display name for interCodeValues[i], so getInterCodeName depends on
     * both arrays keeping the same order and length. Both are filled from app string resources
     * during class initialization, so StringUtils must already be able to read resources by then.
     */
    public static String[] interCodeNames = {StringUtils.getAppString(R.string.epassport_phone_inter_code_zh),
            StringUtils.getAppString(R.string.epassport_phone_inter_code_zh_sg),
            StringUtils.getAppString(R.string.epassport_phone_inter_code_zh_hk),
            StringUtils.getAppString(R.string.epassport_phone_inter_code_zh_mo)};
    public static String[] interCodeValues = {StringUtils.getAppString(R.string.epassport_phone_inter_code_zh_code),
            StringUtils.getAppString(R.string.epassport_phone_inter_code_zh_sg_code),
            StringUtils.getAppString(R.string.epassport_phone_inter_code_zh_hk_code),
            StringUtils.getAppString(R.string.epassport_phone_inter_code_zh_mo_code)};

    /**
     * The list is read-only, so add or remove throws UnsupportedOperationException. Each entry
     * carries a name, a code string and a numeric code.
     */
    public static final List<PopupListAdapter.ItemModel<Integer>> interCodeItems;

    static {
        List<PopupListAdapter.ItemModel<Integer>> list = new ArrayList<>();
        // The numeric codes are written out here rather than parsed from the code string
        // resources, so the two have to be kept in step by hand.
        list.add(new PopupListAdapter.ItemModel<>(StringUtils.getAppString(R.string.epassport_phone_inter_code_zh),
                StringUtils.getAppString(R.string.epassport_phone_inter_code_zh_code), 86));
        list.add(new PopupListAdapter.ItemModel<>(StringUtils.getAppString(R.string.epassport_phone_inter_code_zh_sg),
                StringUtils.getAppString(R.string.epassport_phone_inter_code_zh_sg_code), 65));
        list.add(new PopupListAdapter.ItemModel<>(StringUtils.getAppString(R.string.epassport_phone_inter_code_zh_hk),
                StringUtils.getAppString(R.string.epassport_phone_inter_code_zh_hk_code), 852));
        list.add(new PopupListAdapter.ItemModel<>(StringUtils.getAppString(R.string.epassport_phone_inter_code_zh_mo),
                StringUtils.getAppString(R.string.epassport_phone_inter_code_zh_mo_code), 853));
        interCodeItems = Collections.unmodifiableList(list);
    }

    /**
     * 返回当前国际号码对应的国别名称
     * 扩展时记得增加相应的选项
     */
    public static String getInterCodeName() {
        // The order of preference is the configured inter code, then the default inter code from
        // the params, then the first table value. TextUtils.isEmpty skips both null and empty
        // strings.
        String interCodeName =
                !TextUtils.isEmpty(ParamsManager.INSTANCE.getParams().getInterCode()) ? ParamsManager.INSTANCE.getParams().getInterCode() : !TextUtils.isEmpty(ParamsManager.INSTANCE.getParams().getDefaultInterCode()) ? ParamsManager.INSTANCE.getParams().getDefaultInterCode() : interCodeValues[0];
        // 未匹配到时使用第一项
        int index = Arrays.asList(interCodeValues).indexOf(interCodeName);
        if (index == -1) {
            index = 0;
        }
        // The matched code value is replaced by the name at the same index, so the method returns
        // an entry of interCodeNames and never the code value itself.
        interCodeName = interCodeNames[index];
        return interCodeName;
    }

    /**
     * 将国家代码的字符串转成int
     * 字符串的格式为"+86(中国)"
     * @param interCode 将国家代码组装后的字符串 格式为"+86(中国)"
     * @return 将 “+86(中国)” 转成 “86”，解析失败时返回默认值86
     */
    public static int parseInterCode(String interCode) {
        int result;
        try {
            // 移除掉括号中的内容
            String re = "[+][0-9]+[(（].+[)）]";
            if (interCode.matches(re)) {
                interCode = extractInterCodeName(interCode);
            }
            result = Integer.parseInt(interCode);
        } catch (Throwable ignore) {
            result = DEFAULT_INTER_CODE;
        }
        return result;
    }

    /**
     * 从格式为"+86(中国)"的字符串中提取国际国家代码
     * @param interCode 格式为"+86(中国)"的字符串
     * @return 从 "+86(中国)" 中提取出 “+86”
     */
    public static String extractInterCodeName(String interCode) {
        // Null or empty input returns the default resource string instead of throwing.
        if (TextUtils.isEmpty(interCode)) {
            return StringUtils.getAppString(R.string.epassport_phone_inter_code_default);
        }
        // The half-width bracket is searched first, and the full-width one only when no half-width
        // bracket is present.
        int index = interCode.indexOf("(");
        if (index == -1) {
            index = interCode.indexOf("（");
        }
        // A value of -1 means there is neither "(" nor "（". Values 0 and 1 mean the prefix is too short to hold
        // "+" and a digit, so "(x)" and "+(x)" both fall back to the default string.
        if (index <= 1) {
            // 参数错误使用默认方式处理
            return StringUtils.getAppString(R.string.epassport_phone_inter_code_default);
        }
        // ITEM_ZERO is 0, so this keeps everything before the bracket. For example, "+86(中国)" has
        // its bracket at index 3, which gives "+86".
        return interCode.substring(ITEM_ZERO, index);
    }

    /**
     * 展示选择国际号码中的国别数字
     * 扩展时记得增加相应的选项
     */
    public static int getInterCode() {
        // If the chosen name has no usable bracket, extraction yields the default resource string,
        // and parseInterCode then either parses that string or falls back to 86.
        String interCodeName = getInterCodeName();
        interCodeName = extractInterCodeName(interCodeName);
        return parseInterCode(interCodeName);
    }
}
