/*
 * Escapes six characters into fixed text tokens and turns the tokens back into characters, the two
 * tables pairing by index. The unescape variants also strip tabs and carriage returns,
 * unescapeFull line feeds as well, and turn the text nbsp; into a space.
 */
package com.sankuai.erp.core.utils;

/**
 * 用于转义， 反转义工具类
 */
public class EscapeUtils {

    /**
     * ESCAPE_CHARS[i] pairs with ESCAPE_TOKENS[i], so both arrays must keep the same length and
     * order, and each escape entry must be one character because escapeXml compares only its first
     * char.
     */
    private static String[] ESCAPE_CHARS = {"\"", "&", "<", ">", "/", "\n"};
    private static String[] ESCAPE_TOKENS = {"*quot~", "*amp~", "*lt~", "*gt~", "*sla~", "*xd~"};
    private static char[][] ESCAPE_CHAR_ARRAYS = new char[ESCAPE_CHARS.length][];
    private static char[][] TOKEN_CHAR_ARRAYS = new char[ESCAPE_TOKENS.length][];

    static {
        toCharArrays(ESCAPE_CHARS, ESCAPE_CHAR_ARRAYS);
        toCharArrays(ESCAPE_TOKENS, TOKEN_CHAR_ARRAYS);
    }

    private static void toCharArrays(String[] tokens, char[][] arrays) {
        for (int i = 0; i < tokens.length; i++) {
            arrays[i] = tokens[i].toCharArray();
        }
    }

    /**
     * 转义特殊字符
     */
    public static String escapeXml(char[] in) {
        if (in == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < in.length; i++) {
            boolean find = false;
            for (int j = 0; j < ESCAPE_CHAR_ARRAYS.length; j++) {
                // Example: "a<b" becomes "a*lt~b"; a character that matches no entry is copied
                // unchanged.
                if (in[i] == ESCAPE_CHAR_ARRAYS[j][0]) {
                    sb.append(TOKEN_CHAR_ARRAYS[j]);
                    find = true;
                    break;
                }
            }
            if (!find) {
                sb.append(in[i]);
            }
        }
        return sb.toString();
    }

    /**
     * 反转义特殊字符
     */
    public static String unescapeXml(String in) {
        if (StringUtil.isEmpty(in)) {
            return in;
        }
        String output = in;
        for (int i = 0; i < TOKEN_CHAR_ARRAYS.length; i++) {
            // String.replace is literal and runs token by token in table order; text that already
            // held a token such as *lt~ before escaping comes back as <.
            output = output.replace(ESCAPE_TOKENS[i], ESCAPE_CHARS[i]);
        }
        return output;
    }

    /**
     * 反转义完全版本, 兼容之前的Xml反转义, 并将\t,\r\n等字符直接移除, "nbsp;"用" "进行替换
     */
    public static String unescapeFull(String in) {
        String out = unescapeXml(in);
        // Runs after unescapeXml, so a line feed restored from *xd~ is removed here too, whereas
        // unescapeText keeps it.
        out = out.replaceAll("\\t", "")
                .replaceAll("\\r", "")
                .replaceAll("\\n", "")
                .replaceAll("nbsp;", " ");
        return out;
    }

    /**
     * 反转义文本, 兼容之前的Xml反转义, 并将\t,\r等字符直接移除, "nbsp;"用" "进行替换.
     */
    public static String unescapeText(String in) {
        String unEscapedXml = unescapeXml(in);
        return unEscapedXml.replaceAll("\\t", "")
                .replaceAll("\\r", "")
                .replaceAll("nbsp;", " ");
    }
}
