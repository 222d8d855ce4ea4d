/*
 * Defines int constants named LANE_ plus the decimal form of their own hexadecimal value, so
 * LANE_459 is 0x1cb, together with a source-only annotation. The declarations interleave several
 * numeric series, so source order says nothing about value order and a value is best found by its
 * number. Every value is distinct, which lets a switch over them compile, and each is a
 * compile-time constant that javac copies into calling code, so a changed value reaches callers
 * only after they are recompiled.
 */
package com.meituan.sankuai.map.navi.naviengine.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The values fall into groups: 0 to 18 with 20, 21 and 24, then 32 alone, then seven full runs of
 * sixteen at 64 to 79, 128 to 143, 192 to 207, 256 to 271, 320 to 335, 384 to 399 and 448 to 463,
 * and 1024 alone.
 */
public final class LaneType {

    /**
     * Each run of sixteen starts at a multiple of 64, so within a run the low four bits go from 0
     * to 15; for example 0x4b is 64 plus 11, inside the 0x40 run.
     */
    public static final int LANE_67 = 0x43;
    public static final int LANE_263 = 0x107;

    public static final int LANE_459 = 0x1cb;

    public static final int LANE_68 = 0x44;

    public static final int LANE_264 = 0x108;

    public static final int LANE_460 = 0x1cc;

    public static final int LANE_69 = 0x45;

    public static final int LANE_265 = 0x109;

    public static final int LANE_461 = 0x1cd;

    public static final int LANE_70 = 0x46;

    public static final int LANE_266 = 0x10a;

    public static final int LANE_462 = 0x1ce;

    public static final int LANE_71 = 0x47;

    public static final int LANE_267 = 0x10b;

    public static final int LANE_463 = 0x1cf;

    public static final int LANE_72 = 0x48;

    public static final int LANE_268 = 0x10c;

    /**
     * LANE_1024 (0x400) is the only value above 463 and belongs to no run; it sits among the 72
     * and 268 entries by position alone.
     */
    public static final int LANE_1024 = 0x400;

    public static final int LANE_73 = 0x49;

    public static final int LANE_269 = 0x10d;

    public static final int LANE_74 = 0x4a;

    public static final int LANE_270 = 0x10e;

    public static final int LANE_75 = 0x4b;

    public static final int LANE_271 = 0x10f;

    public static final int LANE_76 = 0x4c;

    public static final int LANE_320 = 0x140;

    public static final int LANE_77 = 0x4d;

    public static final int LANE_321 = 0x141;

    public static final int LANE_78 = 0x4e;

    public static final int LANE_322 = 0x142;

    public static final int LANE_79 = 0x4f;

    public static final int LANE_323 = 0x143;

    public static final int LANE_128 = 0x80;

    public static final int LANE_324 = 0x144;

    public static final int LANE_129 = 0x81;

    public static final int LANE_325 = 0x145;

    public static final int LANE_130 = 0x82;

    public static final int LANE_326 = 0x146;

    public static final int LANE_131 = 0x83;

    public static final int LANE_327 = 0x147;

    public static final int LANE_132 = 0x84;

    public static final int LANE_328 = 0x148;

    public static final int LANE_133 = 0x85;

    public static final int LANE_329 = 0x149;

    public static final int LANE_134 = 0x86;

    public static final int LANE_330 = 0x14a;

    public static final int LANE_135 = 0x87;

    public static final int LANE_331 = 0x14b;

    public static final int LANE_136 = 0x88;

    public static final int LANE_332 = 0x14c;

    public static final int LANE_137 = 0x89;

    public static final int LANE_333 = 0x14d;

    public static final int LANE_138 = 0x8a;

    public static final int LANE_334 = 0x14e;

    public static final int LANE_139 = 0x8b;

    public static final int LANE_335 = 0x14f;

    public static final int LANE_140 = 0x8c;

    public static final int LANE_384 = 0x180;

    /**
     * LANE_0 through LANE_18 form the low group; after it come 20, 24 and 21, in that declared
     * order, and then 32 as the only value in its range.
     */
    public static final int LANE_0 = 0x0;

    public static final int LANE_141 = 0x8d;

    public static final int LANE_385 = 0x181;

    public static final int LANE_1 = 0x1;

    public static final int LANE_142 = 0x8e;

    public static final int LANE_386 = 0x182;

    public static final int LANE_2 = 0x2;

    public static final int LANE_143 = 0x8f;

    public static final int LANE_387 = 0x183;

    public static final int LANE_3 = 0x3;

    public static final int LANE_192 = 0xc0;

    public static final int LANE_388 = 0x184;

    public static final int LANE_4 = 0x4;

    public static final int LANE_193 = 0xc1;

    public static final int LANE_389 = 0x185;

    public static final int LANE_5 = 0x5;

    public static final int LANE_194 = 0xc2;

    public static final int LANE_390 = 0x186;

    public static final int LANE_6 = 0x6;

    public static final int LANE_195 = 0xc3;

    public static final int LANE_391 = 0x187;

    public static final int LANE_7 = 0x7;

    public static final int LANE_196 = 0xc4;

    public static final int LANE_392 = 0x188;

    public static final int LANE_8 = 0x8;

    public static final int LANE_197 = 0xc5;

    public static final int LANE_393 = 0x189;

    public static final int LANE_9 = 0x9;

    public static final int LANE_198 = 0xc6;

    public static final int LANE_394 = 0x18a;

    public static final int LANE_10 = 0xa;

    public static final int LANE_199 = 0xc7;

    public static final int LANE_395 = 0x18b;

    public static final int LANE_11 = 0xb;

    public static final int LANE_200 = 0xc8;

    public static final int LANE_396 = 0x18c;

    public static final int LANE_12 = 0xc;

    public static final int LANE_201 = 0xc9;

    public static final int LANE_397 = 0x18d;

    public static final int LANE_13 = 0xd;

    public static final int LANE_202 = 0xca;

    public static final int LANE_398 = 0x18e;

    public static final int LANE_14 = 0xe;

    public static final int LANE_203 = 0xcb;

    public static final int LANE_399 = 0x18f;

    public static final int LANE_15 = 0xf;

    public static final int LANE_204 = 0xcc;

    public static final int LANE_448 = 0x1c0;

    public static final int LANE_16 = 0x10;

    public static final int LANE_205 = 0xcd;

    public static final int LANE_449 = 0x1c1;

    public static final int LANE_17 = 0x11;

    public static final int LANE_206 = 0xce;

    public static final int LANE_450 = 0x1c2;

    public static final int LANE_18 = 0x12;

    public static final int LANE_207 = 0xcf;

    public static final int LANE_451 = 0x1c3;

    public static final int LANE_20 = 0x14;

    public static final int LANE_256 = 0x100;

    public static final int LANE_452 = 0x1c4;

    public static final int LANE_24 = 0x18;

    public static final int LANE_257 = 0x101;

    public static final int LANE_453 = 0x1c5;

    public static final int LANE_21 = 0x15;

    public static final int LANE_258 = 0x102;

    public static final int LANE_454 = 0x1c6;

    public static final int LANE_32 = 0x20;

    public static final int LANE_259 = 0x103;

    public static final int LANE_455 = 0x1c7;

    public static final int LANE_64 = 0x40;

    public static final int LANE_260 = 0x104;

    public static final int LANE_456 = 0x1c8;

    public static final int LANE_65 = 0x41;

    public static final int LANE_261 = 0x105;

    public static final int LANE_457 = 0x1c9;

    public static final int LANE_66 = 0x42;

    public static final int LANE_262 = 0x106;

    public static final int LANE_458 = 0x1ca;

    /**
     * RetentionPolicy.SOURCE makes javac drop this annotation, so it serves only source-level
     * tooling and cannot be read by reflection at runtime; it declares no elements, so any use of
     * it takes no arguments.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LaneTypeDef {
    }
}
