package com.sankuai.saas.foundation.common.message;

/**
 * 用于指示OnCreate的消息
 */
public class ApplicationInitMsg {
}
