// Stand-in for the poi database entity of the platform's data layer: only its red-paper type is used here.
package com.sankuai.meituan.model.dao;

import java.io.Serializable;

public class Poi {

    public static class RedPaper implements Serializable {
    }
}
