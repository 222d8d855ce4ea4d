/*
 * Holds the library's numeric error codes as int constants, each named after its own value;
 * callers compare result codes against them, and nothing here maps a code to a meaning.
 */
package com.dianping.nvnetwork;

/**
 * Because two names share -150, a switch cannot use both as case labels, and a code of -150 cannot
 * show which name was meant.
 */
public class ErrorCode {
    public static final int ERROR_MINUS_160 = -160;
    public static final int ERROR_MINUS_162 = -162;
    public static final int ERROR_MINUS_168 = -168;
    public static final int ERROR_MINUS_167 = -167;
    public static final int ERROR_MINUS_150 = -150;
    public static final int ERROR_MINUS_153 = -153;
    public static final int ERROR_MINUS_154 = -154;
    public static final int ERROR_MINUS_155 = -155;
    public static final int ERROR_MINUS_151 = -151;
    public static final int ERROR_MINUS_152 = -152;
    // 与 ERROR_MINUS_150 取值相同
    public static final int ERROR_MINUS_150_ALIAS = -150;
    public static final int ERROR_MINUS_156 = -156;
    public static final int ERROR_MINUS_157 = -157;
    public static final int ERROR_MINUS_158 = -158;
    public static final int ERROR_MINUS_146 = -146;
    public static final int ERROR_MINUS_140 = -140;
    public static final int ERROR_MINUS_141 = -141;
    public static final int ERROR_MINUS_142 = -142;
    public static final int ERROR_MINUS_105 = -105;
    public static final int ERROR_MINUS_106 = -106;
    public static final int ERROR_MINUS_143 = -143;
    public static final int ERROR_MINUS_304 = -304;
    public static final int ERROR_MINUS_144 = -144;
    public static final int ERROR_MINUS_145 = -145;
    public static final int ERROR_MINUS_147 = -147;
    public static final int ERROR_MINUS_148 = -148;
    public static final int ERROR_MINUS_107 = -107;
    public static final int ERROR_MINUS_170 = -170;
    public static final int ERROR_MINUS_171 = -171;
    public static final int ERROR_MINUS_102 = -102;
    public static final int ERROR_MINUS_103 = -103;
    public static final int ERROR_MINUS_104 = -104;
    public static final int ERROR_MINUS_172 = -172;
    /**
     * This is the only positive code among the negative ones, so a test such as code < 0 does not
     * catch it.
     */
    public static final int ERROR_599 = 599;
    public static final int ERROR_MINUS_173 = -173;
    public static final int ERROR_MINUS_389 = -389;
}
/**
 * 错误码
 */
