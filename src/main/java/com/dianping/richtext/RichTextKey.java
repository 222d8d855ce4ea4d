/*
 * Holds the short JSON keys of the rich text format and a map from most short keys to long
 * lowercase names. It also holds two tables that map single characters to replacement glyph
 * strings. All members are static and are filled during class initialization.
 */
package com.dianping.richtext;

import java.util.HashMap;

/**
 * A key map
 */
public class RichTextKey {
    /**
     * Short keys as they appear in the JSON. These fields are not final, but the maps below copy
     * their values when the class loads, so reassigning one later leaves keyToName holding the old
     * key.
     */
    public static String KEY_TEXT_SIZE = "ts";
    public static String KEY_FONT_NAME = "fn";
    public static String KEY_HEIGHT = "h";
    public static String KEY_WIDTH = "w";
    public static String KEY_URL = "u";
    public static String KEY_INDENT = "in";
    public static String KEY_LINK = "lk";
    public static String KEY_LABEL = "la";
    public static String KEY_ALIGNMENT = "al";
    public static String KEY_VERTICAL_ALIGNMENT = "va";
    public static String KEY_LINE_SPACING = "ls";
    public static String KEY_RICH_TEXT_LIST = "rl";
    public static String KEY_LABEL_COLOR = "lc";
    public static String KEY_START_COLOR = "sc";
    public static String KEY_END_COLOR = "ec";
    public static String KEY_GRADIENT_ORIENTATION = "go";
    public static String KEY_CORNER_RADIUS = "cr";
    public static String KEY_RECT_CORNER = "rc";
    public static String KEY_BORDER_COLOR = "bc";
    public static String KEY_BORDER_WIDTH = "bw";
    public static String KEY_FIRST_LINE_INDENT = "fhi";
    public static String KEY_PADDING = "pd";
    public static String KEY_PADDING_TOP = "pdt";
    public static String KEY_PADDING_RIGHT = "pdr";
    public static String KEY_PADDING_BOTTOM = "pdb";
    public static String KEY_PADDING_LEFT = "pdl";
    /**
     * RichTextDeserializer reads this key to choose the content type, where 1 means image.
     */
    public static String KEY_TYPE = "tp";
    public static String KEY_TEXT = "te";
    public static String KEY_TEXT_STYLE = "tst";
    public static String KEY_KERNING = "ke";
    public static String KEY_BACKGROUND_COLOR = "bgc";
    public static String KEY_TEXT_COLOR = "tc";
    public static String KEY_STRIKETHROUGH = "st";
    public static String KEY_UNDERLINE = "ul";

    /**
     * Maps 27 of the 34 short keys to long names. KEY_HEIGHT, KEY_WIDTH, KEY_URL, KEY_INDENT,
     * KEY_LINK, KEY_LABEL and KEY_TYPE have no entry, so get returns null for them.
     */
    public static HashMap<String, String> keyToName = new HashMap<>();
    static {
        keyToName.put(KEY_ALIGNMENT, "alignment");
        keyToName.put(KEY_VERTICAL_ALIGNMENT, "verticalalignment");
        keyToName.put(KEY_LINE_SPACING, "linespacing");
        keyToName.put(KEY_RICH_TEXT_LIST, "richtextlist");
        keyToName.put(KEY_LABEL_COLOR, "labelcolor");
        keyToName.put(KEY_START_COLOR, "startcolor");
        keyToName.put(KEY_END_COLOR, "endcolor");
        keyToName.put(KEY_GRADIENT_ORIENTATION, "gradientorientation");
        keyToName.put(KEY_CORNER_RADIUS, "cornerradius");
        keyToName.put(KEY_RECT_CORNER, "rectcorner");
        keyToName.put(KEY_BORDER_COLOR, "bordercolor");
        keyToName.put(KEY_BORDER_WIDTH, "borderwidth");
        keyToName.put(KEY_FIRST_LINE_INDENT, "firstlineheadindent");
        keyToName.put(KEY_PADDING, "padding");
        keyToName.put(KEY_PADDING_TOP, "paddingtop");
        keyToName.put(KEY_PADDING_RIGHT, "paddingright");
        keyToName.put(KEY_PADDING_BOTTOM, "paddingbottom");
        keyToName.put(KEY_PADDING_LEFT, "paddingleft");
        keyToName.put(KEY_TEXT, "text");
        keyToName.put(KEY_TEXT_STYLE, "textstyle");
        keyToName.put(KEY_KERNING, "kerning");
        keyToName.put(KEY_BACKGROUND_COLOR, "backgroundcolor");
        keyToName.put(KEY_TEXT_COLOR, "textcolor");
        keyToName.put(KEY_STRIKETHROUGH, "strikethrough");
        keyToName.put(KEY_UNDERLINE, "underline");
        keyToName.put(KEY_TEXT_SIZE, "textsize");
        keyToName.put(KEY_FONT_NAME, "fontname");
    }

    /**
     * Keys are one-character Strings, not chars: the ten digits and the dot, eleven entries in
     * all. Any other character gets null from get.
     */
    public static HashMap<String, String> digitGlyphs = new HashMap<>();
    static {
        digitGlyphs.put("0", "\ue90e");
        digitGlyphs.put("1", "\ue90f");
        digitGlyphs.put("2", "\ue910");
        digitGlyphs.put("3", "\ue911");
        digitGlyphs.put("4", "\ue912");
        digitGlyphs.put("5", "\ue913");
        digitGlyphs.put("6", "\ue914");
        digitGlyphs.put("7", "\ue915");
        digitGlyphs.put("8", "\ue916");
        digitGlyphs.put("9", "\ue917");
        digitGlyphs.put(".", "\ue918");
    }
    /**
     * Only the 26 uppercase letters are keys, so a lowercase letter gets null and must be
     * uppercased first to find a match.
     */
    public static HashMap<String, String> letterGlyphs = new HashMap<>();
    static {
        letterGlyphs.put("A", "\ue938");
        letterGlyphs.put("B", "\ue939");
        letterGlyphs.put("C", "\ue93a");
        letterGlyphs.put("D", "\ue93b");
        letterGlyphs.put("E", "\ue93c");
        letterGlyphs.put("F", "\ue93d");
        letterGlyphs.put("G", "\ue93e");
        letterGlyphs.put("H", "\ue93f");
        letterGlyphs.put("I", "\ue940");
        letterGlyphs.put("J", "\ue941");
        letterGlyphs.put("K", "\ue942");
        letterGlyphs.put("L", "\ue943");
        letterGlyphs.put("M", "\ue944");
        letterGlyphs.put("N", "\ue945");
        letterGlyphs.put("O", "\ue92e");
        letterGlyphs.put("P", "\ue92f");
        letterGlyphs.put("Q", "\ue946");
        letterGlyphs.put("R", "\ue947");
        letterGlyphs.put("S", "\ue948");
        letterGlyphs.put("T", "\ue932");
        letterGlyphs.put("U", "\ue949");
        letterGlyphs.put("V", "\ue94a");
        letterGlyphs.put("W", "\ue94b");
        letterGlyphs.put("X", "\ue94c");
        letterGlyphs.put("Y", "\ue94d");
        letterGlyphs.put("Z", "\ue94e");
    }
}
