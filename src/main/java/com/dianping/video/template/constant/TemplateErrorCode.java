/*
 * Defines the integer codes that template processing reports, grouped as negative values from
 * -20001 to -20055, one at -30000, and positive values from 200 to 203. Each constant has a
 * distinct value, so a code identifies a single condition. The codes are passed into
 * TemplateProcessException and read back from it through getErrorCode or toTaskState. All are
 * compile-time constants, so Java copies their values into every class that uses them; changing a
 * value means rebuilding those classes too.
 */
package com.dianping.video.template.constant;

public class TemplateErrorCode {

    public static final int ERROR_20030 = -20030;
    public static final int ERROR_20031 = -20031;
    public static final int ERROR_20032 = -20032;

    /**
     * Thrown by ImageDecoder.load when the asynchronous decode ends with no bitmap, either because
     * onDecodeError ran or because success delivered null.
     */
    public static final int BITMAP_CREATE_FAILED = -20033;
    public  static final int ERROR_20034 = -20034 ;
    public  static final int ERROR_20035 = -20035 ;
    public  static final int ERROR_20036 = -20036 ;
    public  static final int ERROR_20037 = -20037 ;
    public  static final int ERROR_20038 = -20038 ;
    public  static final int ERROR_20039 = -20039 ;
    public  static final int ERROR_20040 = -20040 ;
    public  static final int ERROR_20041 = -20041 ;
    public  static final int ERROR_20042 = -20042 ;
    public  static final int ERROR_20043 = -20043 ;
    public  static final int ERROR_20044 = -20044 ;
    public  static final int ERROR_20045 = -20045 ;
    public  static final int ERROR_20046 = -20046 ;
    public  static final int ERROR_20047 = -20047 ;
    public  static final int ERROR_20048 = -20048 ;
    public  static final int ERROR_20049 = -20049 ;
    public  static final int ERROR_20050 = -20050 ;
    public  static final int ERROR_20051 = -20051 ;
    public  static final int ERROR_20052 = -20052 ;
    public  static final int ERROR_20053 = -20053 ;
    public  static final int ERROR_20054 = -20054 ;
    public  static final int ERROR_20055 = -20055 ;

    /**
     * Positive codes sit apart from the negative error range; nothing shown here gives their
     * meaning.
     */
    public  static final int CODE_200 = 200 ;
    public  static final int CODE_201 = 201 ;
    public  static final int CODE_NEG_30000 = -30000 ;
    public  static final int CODE_202 = 202 ;
    /**
     * Thrown by ImageDecoder.prepare before any decode starts, when the image path does not
     * resolve to an existing file.
     */
    public  static final int IMAGE_FILE_MISSING = -20001 ;
    public  static final int CODE_203 = 203 ;
    public  static final int ERROR_20002 = -20002 ;
    public  static final int ERROR_20003 = -20003 ;
    public  static final int ERROR_20004 = -20004 ;
    public  static final int ERROR_20010 = -20010 ;
    public  static final int ERROR_20011 = -20011 ;
    public  static final int ERROR_20012 = -20012 ;
    public  static final int ERROR_20013 = -20013 ;
    public  static final int ERROR_20014 = -20014 ;
    public  static final int ERROR_20015 = -20015 ;
    public  static final int ERROR_20016 = -20016 ;
    public  static final int ERROR_20017 = -20017 ;
    public  static final int ERROR_20018 = -20018 ;
    public  static final int ERROR_20019 = -20019 ;
    public  static final int ERROR_20020 = -20020 ;
    public  static final int ERROR_20021 = -20021 ;
    public  static final int ERROR_20022 = -20022 ;
    public  static final int ERROR_20023 = -20023 ;
    public  static final int ERROR_20024 = -20024 ;
    public  static final int ERROR_20025 = -20025 ;
    public  static final int ERROR_20026 = -20026 ;
    public  static final int ERROR_20027 = -20027 ;
    public  static final int ERROR_20028 = -20028 ;
    public  static final int ERROR_20029 = -20029 ;

}
