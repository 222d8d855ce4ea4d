// Stand-in for the video SDK's remote (Horn) configuration: PeacockHornConfig.
package com.dianping.video.config;

public class PeacockHornConfig {
}
