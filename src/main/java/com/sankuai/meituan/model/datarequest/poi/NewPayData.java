/*
 * Serializable data holder for one pay entry, made of public fields only. Most fields default to
 * zero or an empty string rather than null. hourrange has no default, so it is null until
 * something sets it.
 */
package com.sankuai.meituan.model.datarequest.poi;

import com.sankuai.meituan.model.NoProguard;

import java.io.Serializable;

@NoProguard
public class NewPayData implements Serializable {

    public Long endtime = 0L;
    public Integer rangetype = 0;
    public Long begintime = 0L;
    public Integer hasrangenote = 0;
    public String dayrange = "";
    public Integer type = 0;
    public String specialdate = "";
    public String discount = "";
    public Long id = 0L;
    public String title = "";
    public String timetips = "";
    public Integer sourcetype = 0;
    public Integer sales = 0;
    public String hourrange;


    public String imaitonUrl = "";

    public String subtitle = "";
}
