// Stand-in for the WeCom SDK's message base: every request and response exchanged with the WeCom app.
package com.tencent.wework.api.model;

public abstract class BaseMessage {
}
