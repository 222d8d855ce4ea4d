// Stand-in for the native map renderer SDK: Animation
package com.sankuai.meituan.mapsdk.maps.model.animation;

public class Animation {
}
