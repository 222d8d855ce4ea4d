package com.sankuai.xm.imui.session.view.adapter;

import com.sankuai.xm.im.message.bean.FileMessage;

/**
 * The chat's adapter of its file messages.
 */
public interface IFileMsgAdapter extends IExtraAdapter<FileMessage> {
}
