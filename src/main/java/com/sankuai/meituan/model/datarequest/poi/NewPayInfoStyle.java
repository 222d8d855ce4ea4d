/*
 * Serializable holder that groups a list of NewPayData entries with display strings, a validity
 * value and a Poi.RedPaper. data and redPaper start as null, while the string fields default to
 * empty.
 */
package com.sankuai.meituan.model.datarequest.poi;

import com.sankuai.meituan.model.NoProguard;
import com.sankuai.meituan.model.dao.Poi;

import java.io.Serializable;
import java.util.List;

@NoProguard
public class NewPayInfoStyle implements Serializable {

    public List<NewPayData> data;

    public String iUrl = "";

    public Integer validity = 0;

    public Poi.RedPaper redPaper;

    public String title = "";

    public String buttontext = "";

    public String iconUrl = "";
}
