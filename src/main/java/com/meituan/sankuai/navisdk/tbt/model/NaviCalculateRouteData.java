/*
 * Bundles the inputs and outputs of one route calculation: destination, route nodes, pass nodes,
 * options, the network result and the resulting PathInfo. There is no constructor beyond the
 * default, so every field is null until its setter runs. Getters and setters pass references
 * straight through, so holders of this object see later changes made to the stored lists or
 * objects.
 */
package com.meituan.sankuai.navisdk.tbt.model;

import com.meituan.sankuai.map.navi.naviengine.model.NetworkResult;
import com.meituan.sankuai.map.navi.naviengine.model.PathInfo;
import com.meituan.sankuai.navisdk.api.inside.model.NaviRouteNode;
import com.meituan.sankuai.navisdk.api.inside.model.NaviRouteOptions;

import java.util.List;

public class NaviCalculateRouteData {
    private NaviRouteNode destinationNode;
    private List<NaviRouteNode>  routeNodes;
    private List<NaviRouteNode>  passNodes;
    private NaviRouteOptions routeOptions;
    private NetworkResult networkResult;
    private PathInfo pathInfo;


    public NaviRouteNode getDestinationNode() {
        return destinationNode;
    }

    public NaviRouteOptions getRouteOptions() {
        return routeOptions;
    }

    public NetworkResult getNetworkResult() {
        return networkResult;
    }

    public PathInfo getPathInfo() {
        return pathInfo;
    }

    public List<NaviRouteNode> getRouteNodes() {
        return routeNodes;
    }

    public List<NaviRouteNode> getPassNodes() {
        return passNodes;
    }

    public void setDestinationNode(NaviRouteNode destinationNode) {
        this.destinationNode = destinationNode;
    }

    public void setRouteOptions(NaviRouteOptions routeOptions) {
        this.routeOptions = routeOptions;
    }

    public void setNetworkResult(NetworkResult networkResult) {
        this.networkResult = networkResult;
    }

    public void setPathInfo(PathInfo pathInfo) {
        this.pathInfo = pathInfo;
    }

    /**
     * Stores the given list itself under routeNodes, with no copy. Changes the caller makes later
     * show through getRouteNodes.
     */
    public void setRouteNodes(List<NaviRouteNode> destPoints) {
        this.routeNodes = destPoints;
    }

    /**
     * Stores the given list itself under passNodes, with no copy, so getPassNodes returns the
     * caller's list.
     */
    public void setPassNodes(List<NaviRouteNode> viaPoints) {
        this.passNodes = viaPoints;
    }
}
