/*
 * Text width helpers: truncating a string to a display width with an ellipsis and space padding,
 * and mapping ASCII to and from full-width forms.
 */
package com.sankuai.common.utils;

public class MtTextUtils {

  /**
   * 限制全角的长度
   */
  public static final String ellipsize(String str, int length) {
    // Chars up to 0xff count as width 1 and others as 2. For example, "abcdef" with length 4 gives
    // "abc…", while "ab" gives "ab" plus two spaces.
    StringBuilder sb = new StringBuilder();
    char[] arr = str.toCharArray();
    int len = arr.length;
    int lineLen = 0;
    for (int i = 0; i < len; i++) {
      char chr = arr[i];
      if (chr <= 0xff) {
        if (++lineLen == length) {
          if (i != len - 1) {
            sb.append("…");
            break;
          } else {
            sb.append(chr);
          }
        } else if (lineLen < length) {
          sb.append(chr);
        } else {
          break;
        }
      } else {
        lineLen += 2;
        if (lineLen == length) {
          if (i != len - 1) {
            sb.append("… ");
            break;
          } else {
            sb.append(chr);
          }
        } else if (lineLen < length) {
          sb.append(chr);
        } else {
          // A wide char that would overshoot the limit is dropped, and an ellipsis is appended in
          // its place.
          sb.append("…");
          break;
        }
      }
    }
    // Pads with spaces up to length; after a break, lineLen is already at or past length, so no
    // padding is added.
    while (lineLen < length) {
      sb.append(" ");
      lineLen++;
    }
    return sb.toString();
  }

  public static String toHalfWidth(CharSequence letters) {
    char[] c = new char[letters.length()];
    for (int i = 0, len = letters.length(); i < len; i++) {
      c[i] = letters.charAt(i);

      // 12288 is the ideographic space; 65281 to 65374 are the full-width forms of ASCII 33 to
      // 126, offset by 65248.
      if (c[i] == 12288) { // full white space
        c[i] = ' ';
      } else if (c[i] > 65280 && c[i] < 65375) { // full
        c[i] = (char) (c[i] - 65248);
      }
    }
    String result = new String(c);
    // The ideographic full stop is not in that range, so it is mapped to "." separately.
    result = result.replaceAll("。", ".");
    return result;
  }

  public static String toFullWidth(CharSequence letters) {
    char c[] = new char[letters.length()];
    for (int i = 0, len = letters.length(); i < len; i++) {
      c[i] = letters.charAt(i);
      if (c[i] == 32) {// white space
        c[i] = (char) 12288;
      } else if (c[i] < 127 && c[i] > 32) {
        c[i] = (char) (c[i] + 65248);
      }
    }

    return new String(c);
  }
}
