/*
 * Holds integer code values as public constants, negative ones first and then positive ones, with
 * no other state or behaviour. Every field's name spells out its own value, and no two fields
 * share a value.
 */
package com.dianping.sdk.pike;

/**
 * The class is final, so it cannot be subclassed. Each field is a static final int set from a
 * literal, which makes it a compile-time constant that the Java compiler copies into calling
 * classes. Changing a value therefore needs those callers rebuilt too.
 */
public final class PikeConstant {

    /**
     * When adding or changing a code, keep the name matched to its number, since the names carry
     * no other meaning than the value.
     */
    public static final int CODE_NEG_1 = -1;

    public static final int CODE_NEG_10 = -10;

    public static final int CODE_NEG_11 = -11;

    public static final int CODE_NEG_12 = -12;

    public static final int CODE_NEG_13 = -13;

    public static final int CODE_NEG_14 = -14;

    public static final int CODE_NEG_20 = -20;

    public static final int CODE_NEG_21 = -21;

    public static final int CODE_NEG_22 = -22;

    public static final int CODE_NEG_30 = -30;

    public static final int CODE_NEG_31 = -31;

    public static final int CODE_NEG_32 = -32;

    public static final int CODE_NEG_33 = -33;

    public static final int CODE_NEG_34 = -34;

    public static final int CODE_NEG_40 = -40;

    public static final int CODE_NEG_41 = -41;

    public static final int CODE_NEG_42 = -42;

    public static final int CODE_NEG_43 = -43;

    public static final int CODE_NEG_44 = -44;

    public static final int CODE_NEG_50 = -50;

    public static final int CODE_NEG_60 = -60;

    public static final int CODE_NEG_61 = -61;

    public static final int CODE_NEG_62 = -62;

    public static final int CODE_NEG_63 = -63;

    public static final int CODE_NEG_64 = -64;

    public static final int CODE_NEG_65 = -65;

    public static final int CODE_NEG_66 = -66;

    public static final int CODE_NEG_67 = -67;

    public static final int CODE_NEG_68 = -68;

    public static final int CODE_NEG_69 = -69;

    public static final int CODE_NEG_70 = -70;

    public static final int CODE_NEG_71 = -71;

    public static final int CODE_NEG_72 = -72;

    public static final int CODE_NEG_73 = -73;

    public static final int CODE_NEG_74 = -74;

    public static final int CODE_NEG_75 = -75;

    public static final int CODE_NEG_76 = -76;

    public static final int CODE_NEG_77 = -77;

    public static final int CODE_NEG_80 = -80;

    public static final int CODE_NEG_81 = -81;

    public static final int CODE_NEG_82 = -82;

    public static final int CODE_NEG_83 = -83;

    public static final int CODE_NEG_84 = -84;

    public static final int CODE_NEG_85 = -85;

    public static final int CODE_NEG_86 = -86;

    public static final int CODE_NEG_100 = -100;

    public static final int CODE_NEG_101 = -101;

    public static final int CODE_NEG_102 = -102;

    public static final int CODE_NEG_103 = -103;

    public static final int CODE_NEG_104 = -104;

    public static final int CODE_NEG_105 = -105;

    public static final int CODE_NEG_106 = -106;

    /**
     * The positive codes start here.
     */
    public static final int CODE_1 = 1;

    public static final int CODE_2 = 2;

    public static final int CODE_3 = 3;

    public static final int CODE_4 = 4;

    public static final int CODE_5 = 5;

    public static final int CODE_6 = 6;

    /**
     * CODE_200 is declared between CODE_6 and CODE_7, so field order is not numeric order.
     */
    public static final int CODE_200 = 200;

    public static final int CODE_7 = 7;

    public static final int CODE_8 = 8;

    /**
     * This is the smallest value in the class, and it is the only negative code declared after the
     * positive ones.
     */
    public static final int CODE_NEG_200 = -200;

}
