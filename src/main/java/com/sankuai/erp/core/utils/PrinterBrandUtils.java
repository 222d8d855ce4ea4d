package com.sankuai.erp.core.utils;

/**
 * 打印机品牌工具类
 */
public class PrinterBrandUtils {
    /**
     * 从包含脚本的字符串中提取品牌名称
     *
     * @param content 要提取品牌名称的字符串
     * @param varName 品牌名称在脚本中的变量名
     * @return 品牌名称的字符串，未找到返回空串
     */
    public static String extractBrandFromScript(String content, String varName) {
        String brandDefine = "";
        if (StringUtil.isEmpty(content) || StringUtil.isEmpty(varName)) {
            return brandDefine;
        }
        // Strips SCRIPT tags, HTML comment openers and, within a single line, text from "//" up to
        // the last ">".
        String contentWithoutScript = content.replaceAll("</?SCRIPT.*?>", "")  // 去script标签
                .replaceAll("<!--\\n?", "")  // 去html的注释开始
                .replaceAll("//.*>\\n?", ""); // 去js的注释
        // varName goes into the regex unescaped. The last matching definition wins, so a later
        // "var brand='B'" overrides an earlier 'A'.
        String lastBrandDefine = StringUtil.lastRegexMatch("var\\s" + varName + "='.*?';?", contentWithoutScript);
        if (StringUtil.isEmpty(lastBrandDefine)) {
            return brandDefine;
        }
        // "var brand='ABC';" splits into "var brand" and "'ABC';", giving ABC. A value that itself
        // contains "=" splits into more than two parts and yields "".
        String[] foo = lastBrandDefine.split("=");
        if (foo.length == 2 && !StringUtil.isEmpty(foo[1])) {
            brandDefine = foo[1].replace(";", "")
                    .replace("'", "")
                    .trim();
        }
        return brandDefine;
    }
}
