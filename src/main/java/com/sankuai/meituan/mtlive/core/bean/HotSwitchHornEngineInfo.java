package com.sankuai.meituan.mtlive.core.bean;

/**
 * One engine entry of a project's engine list (HotSwitchHornProjectInfo); no file reads its fields.
 */
public class HotSwitchHornEngineInfo {
}
