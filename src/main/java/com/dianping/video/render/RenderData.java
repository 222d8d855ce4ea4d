package com.dianping.video.render;

public class RenderData {
}
