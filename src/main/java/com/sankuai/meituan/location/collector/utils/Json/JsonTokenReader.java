/*
 * Splits a JSON string into tokens on demand for ReadOperator, moving one cursor that marks the
 * last character consumed. nextToken picks a token kind from the first character and passes
 * strings, escapes, numbers and literals to helpers that advance the same cursor. Most malformed
 * input ends in throwSyntaxError, an IllegalArgumentException that quotes the text consumed so
 * far. No whitespace is skipped, so a space between tokens is rejected like any other unexpected
 * character.
 */
package com.sankuai.meituan.location.collector.utils.Json;

class JsonTokenReader {
    private String json;
    /**
     * Index of the last consumed character. It starts at -1 before the first read, so position + 1
     * is always the next index to read.
     */
    private int position;

    public JsonTokenReader(String json) {
        this.json = json;
        position = -1;
    }

    /**
     * Throws instead of returning a sentinel, so any helper that reads past the end fails as a
     * syntax error.
     */
    private char nextChar() {
        if (position + 1 >= json.length()) {
            throwSyntaxError();
        }
        ++position;
        return json.charAt(position);
    }

    private void back() {
        --position;
    }

    public Token nextToken() {
        // End of input is reported as an EOF token rather than an error, and ReadOperator decides
        // whether that is acceptable there.
        if (position + 1 >= json.length()) {
            return new Token(Token.EOF, "EOF");
        }
        Token token = null;
        char c = nextChar();
        if (matchLiteral(c, "null")) {
            token = new Token(Token.NULL, null);
        } else if (c == ',') {
            token = new Token(Token.COMMA, ",");
        } else if (c == ':') {
            token = new Token(Token.COLON, ":");
        } else if (c == '{') {
            token = new Token(Token.LBRACE, "{");
        } else if (c == '[') {
            token = new Token(Token.LBRACKET, "[");
        } else if (c == ']') {
            token = new Token(Token.RBRACKET, "]");
        } else if (c == '}') {
            token = new Token(Token.RBRACE, "}");
        } else if (matchLiteral(c, "true")) {
            token = new Token(Token.BOOLEAN, "true");
        } else if (matchLiteral(c, "false")) {
            token = new Token(Token.BOOLEAN, "false");
        } else if (c == '"') {
            token = readString();
        } else if (Character.isDigit(c) || c == '-') {
            token = readNumber(c);
        } else {
            throwSyntaxError();
        }
        return token;
    }

    private Token readNumber(char c) {
        StringBuilder sb = new StringBuilder();
        while (isNumberChar(c)) {
            sb.append(c);
            c = nextChar();
        }
        // The loop stops after reading the first non-number character, and back() unreads it. For
        // "12," the token is "12" and the next call sees the comma. The text is not validated
        // here; readPrimitive parses it later.
        back();
        return new Token(Token.NUMBER, sb.toString());
    }

    private boolean matchLiteral(char c, String literal) {
        if (c != literal.charAt(0)) {
            return false;
        }
        // Once the first character matches, the rest must match exactly, so "nul x" throws rather
        // than returning false.
        for (int i = 1; i < literal.length(); ++i) {
            char d = literal.charAt(i);
            c = nextChar();
            if (c != d) {
                throwSyntaxError();
            }
        }

        return true;
    }

    private Token readString() {
        StringBuilder sb = new StringBuilder();
        while (true) {
            char c = nextChar();
            if (c == '\\') {
                sb.append(readEscape());
            } else if (c == '\"') {
                break;
            } else if (c == '\r' || c == '\n') {
                throwSyntaxError();
            } else {
                sb.append(c);
            }
        }

        return new Token(Token.STRING, sb.toString());
    }

    private char readEscape() {
        char c = nextChar();
        switch (c) {
            case '\"':
                return '\"';
            case '\\':
                return '\\';
            case '/':
                return '/';
            case 'b':
                return '\b';
            case 'f':
                return '\f';
            case 'n':
                return '\n';
            case 'r':
                return '\r';
            case 't':
                return '\t';
            case 'u':
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 4; ++i) {
                    sb.append(nextChar());
                }
                return (char) Integer.parseInt(sb.toString(), 16);
            default:
                throwSyntaxError();
                throwSyntaxError();
                return 0;
        }
    }

    public void throwSyntaxError() {
        throw new IllegalArgumentException("illegal JSON String."
                + "the error happend at the end of:" + json.substring(0, position));
    }

    private boolean isControlChar(char c) {
        return c < 0x20 || c == 0x7F;
    }

    private boolean isNumberChar(char c) {

        return c == '-' || c == '+' || (c >= '0' && c <= '9') || c == 'e' || c == 'E' || c == '.';
    }
}
