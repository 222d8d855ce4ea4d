package com.sankuai.xm.imui.session.view;

import android.content.Context;

import com.sankuai.xm.imui.session.view.adapter.IExtraAdapter;
import com.sankuai.xm.imui.session.view.adapter.IGeneralMsgAdapter;

/**
 * Makes the row of a kind of message ({@link MsgViewType}).
 */
public class MsgViewFactory {

    /**
     * The row of the view type. The app's own messages need the chat's general adapter, which
     * makes their content; without it, or for a type that has no row, the row is the unknown
     * row where orUnknown is set, else null.
     */
    public static BaseCommonView create(Context context, int viewType, IExtraAdapter adapter, boolean orUnknown) {
        switch (viewType) {
            case MsgViewType.TEXT:
                return new TextMsgView(context);
            case MsgViewType.AUDIO:
                return new AudioMsgView(context);
            case MsgViewType.IMAGE:
                return new ImageMsgView(context);
            case MsgViewType.LINK:
                return new LinkMsgView(context);
            case MsgViewType.FILE:
                return new FileMsgView(context);
            case MsgViewType.EMOTION:
                return new EmotionMsgView(context);
            case MsgViewType.EVENT:
                return new EventMsgView(context);
            case MsgViewType.GENERAL:
                if (adapter instanceof IGeneralMsgAdapter) {
                    return new GeneralMsgView(context);
                }
                break;
            case MsgViewType.UNKNOWN:
                return new UnknownMsgView(context);
            default:
                break;
        }
        return orUnknown ? new UnknownMsgView(context) : null;
    }
}
