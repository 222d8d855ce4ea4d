/*
 * Holds one lexical token: an int kind from the constants below and its source text. The text is
 * null for the NULL kind and "EOF" at end of input. ReadOperator compares type against these
 * constants directly.
 */
package com.sankuai.meituan.location.collector.utils.Json;

class Token {
    public static final int LBRACE = 0;
    public static final int RBRACE = 1;
    public static final int LBRACKET = 2;
    public static final int RBRACKET = 3;
    public static final int NULL = 4;
    public static final int NUMBER = 5;
    public static final int STRING = 6;
    public static final int BOOLEAN = 7;
    public static final int COLON = 8;
    public static final int COMMA = 9;
    public static final int EOF = 10;
    public int type;
    public String text;

    public Token(int type, String text) {
        this.type = type;
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String toString() {
        return getText();
    }

}
