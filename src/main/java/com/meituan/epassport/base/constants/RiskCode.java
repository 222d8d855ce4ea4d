/*
 * Named integer risk codes. Each constant's name ends in its own value, and the order in which the
 * fields are declared has no effect on them.
 */
package com.meituan.epassport.base.constants;

public class RiskCode {
    public static final int RISK_CODE_2010 = 2010;
    public static final int RISK_CODE_2001 = 2001;
    public static final int RISK_CODE_2017 = 2017;
    public static final int RISK_CODE_2019 = 2019;
    public static final int RISK_CODE_2002 = 2002;
    public static final int RISK_CODE_1001 = 1001;
    public static final int RISK_CODE_1006 = 1006;
    public static final int RISK_CODE_1007 = 1007;
    public static final int RISK_CODE_2015 = 2015;
    public static final int RISK_CODE_2034 = 2034;
}
