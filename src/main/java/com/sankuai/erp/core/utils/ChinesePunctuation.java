/*
 * Classifies full-width Chinese punctuation as opening or closing marks and cuts a string into
 * TextBlocks along those marks. splitIntoBlocks measures each character with the given
 * TextMeasurer. A closing mark measured narrower than its source width ends the current block, and
 * such an opening mark starts the next one. The curly quotes are tested by equality apart from the
 * two sets, while containsPunctuation uses one regex compiled once.
 */
package com.sankuai.erp.core.utils;

import com.sankuai.erp.core.bean.PrintFont;
import com.sankuai.erp.core.bean.PrintMeasurementData;
import com.sankuai.erp.core.bean.TextBlock;
import com.sankuai.erp.core.parser.calculate.TextMeasurer;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 中文标点判断，以及按标点拆分文本。
 */
public class ChinesePunctuation {

    /**
     * matches() must cover the whole input, so the leading and trailing .* let a single mark
     * anywhere in the string satisfy it; this class also lists the curly quotes that the two sets
     * leave out.
     */
    private static final String PUNCTUATION_REGEX = ".*[。？！，、；：）》」』〉〕】（《「【『〈〔﹝﹞“”]+.*";
    public static final String SAMPLE_CHAR = "一";

    private static final HashSet<Character> CLOSING_PUNCTUATION = new HashSet<>();
    private static final HashSet<Character> OPENING_PUNCTUATION = new HashSet<>();
    /**
     * The curly quotes are compared directly in isClosingPunctuation and isOpeningPunctuation
     * instead of being stored in the sets.
     */
    private static final Character OPEN_QUOTE = '“';
    private static final Character CLOSE_QUOTE = '”';
    private static final Pattern PUNCTUATION_PATTERN = Pattern.compile(PUNCTUATION_REGEX);

    /** 闭合标点*/
    static {
        Character[] CLOSING_PUNCTUATION_ARRAY = new Character[] {'。', '？', '！', '，', '、', '；', '：', '）', '》', '」', '】', '』', '〉', '〕', '﹞'};
        /** 开启标点*/
        Character[] OPENING_PUNCTUATION_ARRAY = new Character[] {'（', '《', '「', '【', '『', '〈', '〔', '﹝'};
        Collections.addAll(CLOSING_PUNCTUATION, CLOSING_PUNCTUATION_ARRAY);
        Collections.addAll(OPENING_PUNCTUATION, OPENING_PUNCTUATION_ARRAY);
    }

    /** 是否为指定的标点 */
    public static boolean isLinePunctuation(Character character, int baseWidth, int charWidth) {
        return isClosingPunctuation(character, baseWidth, charWidth) || isOpeningPunctuation(character, baseWidth, charWidth);
    }

    /** 是否为关闭的中文标点 */
    public static boolean isClosingPunctuation(Character character, int baseWidth, int charWidth) {
        if (CLOSE_QUOTE.equals(character)) {
            return true;
        }
        return !CLOSING_PUNCTUATION.isEmpty() && CLOSING_PUNCTUATION.contains(character);
    }

    /** 是否为开启的中文标点 */
    public static boolean isOpeningPunctuation(Character character, int baseWidth, int charWidth) {
        if (OPEN_QUOTE.equals(character)) {
            return true;
        }
        return !OPENING_PUNCTUATION.isEmpty() && OPENING_PUNCTUATION.contains(character);
    }

    // 拆分以标点为结尾部分
    public static List<TextBlock> splitIntoBlocks(String content, int offset, TextMeasurer measurer, PrintFont font) {
        List<TextBlock> blocks = new LinkedList<>();
        StringBuilder buffer = new StringBuilder();
        // 基准字符宽度为一个中文汉字的宽度
        final int baseWidth = measurer.measure(SAMPLE_CHAR, font).width;
        int blockBeginWidth = 0;
        int curWidth = 0;
        for (int i = 0; i < content.length(); i++) {
            char curr = content.charAt(i);
            PrintMeasurementData printMeasurementData = measurer.measure(String.valueOf(curr), font);
            int charWidth = printMeasurementData.width; // 获取文字的宽度
            int sourceWidth = printMeasurementData.sourceWidth;
            // A mark splits only when the measurer reports it narrower than its sourceWidth; at
            // full width it is appended like any other character. Example with offset 100, each
            // character 10 wide and '，' measured 5 against a source of 10: "AB，C" yields ("AB，",
            // 100) and ("C", 125), since the comma closes the first block and the next begins at
            // 20 + 5.
            if (isLinePunctuation(curr, baseWidth, charWidth) && charWidth < sourceWidth) {
                if (isClosingPunctuation(curr, baseWidth, charWidth)) {
                    buffer.append(curr);
                }
                // 将之前结尾的存储下来
                String text = buffer.toString();
                if (!StringUtil.isEmpty(text)) {
                    blocks.add(new TextBlock(text, offset + blockBeginWidth));
                }

                // 重置游标，提出新的内容，用于判断下一个标点
                if (isClosingPunctuation(curr, baseWidth, charWidth)) {
                    buffer.replace(0, buffer.length(), "");
                    blockBeginWidth = curWidth + charWidth;
                }
                if (isOpeningPunctuation(curr, baseWidth, charWidth)) {
                    buffer.replace(0, buffer.length(), String.valueOf(curr));
                    blockBeginWidth = curWidth;
                }
            } else {
                buffer.append(curr);
            }
            // curWidth sums the single-character widths, so it is the x position of the next
            // character relative to offset.
            curWidth += charWidth;
        }
        // add rest content
        if (buffer.length() > 0) {
            blocks.add(new TextBlock(buffer.toString(), offset + blockBeginWidth));
        }
        return blocks;
    }

    /** 字符宽度是否不大于原始宽度 */
    public static boolean isNotGreater(int charWidth, int sourceWidth) {
        return charWidth <= sourceWidth;
    }

    /**
     * 判断是否有标点字符
     * @param line 待判定的文本
     * @return true 有标点 false 没标点
     */
    public static boolean containsPunctuation(String line) {
        Matcher matcher = PUNCTUATION_PATTERN.matcher(line);
        return matcher.matches();
    }
}
