package com.dianping.shield.dynamic.agent.node;

/**
 * One unit of work a diff's compute adds to the result list.
 */
public class ComputeUnit {
}
