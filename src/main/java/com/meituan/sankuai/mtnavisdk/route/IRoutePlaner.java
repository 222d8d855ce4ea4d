/*
 * Contract for copying details of a location fix onto a route's start node.
 */
package com.meituan.sankuai.mtnavisdk.route;

import com.meituan.android.common.locate.MtLocation;
import com.meituan.sankuai.navisdk.api.inside.model.NaviRouteNode;

public interface IRoutePlaner {

    void applyLocation(NaviRouteNode startNode, MtLocation location);

}
