/*
 * Turns the presenter's message list into list rows, choosing one reusable row view per message
 * kind and send status. The constructor packs every built-in view type except 16, then any
 * general-adapter types, into dense indices. computeViewType turns each index into a block of
 * three IDs, and getViewTypeCount reports the matching total. getView reuses a recycled row only
 * when its computed type matches. Otherwise it builds a view through MsgViewFactory, falling back
 * to type 18 when needed. Before returning, it sets whether the row shows a timestamp.
 */
package com.sankuai.xm.imui.session;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sankuai.xm.im.message.bean.GeneralMessage;
import com.sankuai.xm.im.message.bean.UNKnownMessage;
import com.sankuai.xm.imui.common.processors.IEmotionProcessor;
import com.sankuai.xm.imui.common.processors.MarkupParser;
import com.sankuai.xm.imui.common.processors.ProcessorManager;
import com.sankuai.xm.imui.session.entity.SessionParams;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.imui.session.presenter.AudioMsgViewPresenter;
import com.sankuai.xm.imui.session.view.AudioMsgView;
import com.sankuai.xm.imui.session.view.BaseCommonView;
import com.sankuai.xm.imui.session.view.EmotionMsgView;
import com.sankuai.xm.imui.session.view.ImageMsgView;
import com.sankuai.xm.imui.session.view.MsgViewFactory;
import com.sankuai.xm.imui.session.view.MsgViewType;
import com.sankuai.xm.imui.session.view.UnknownMsgView;
import com.sankuai.xm.imui.session.view.adapter.IExtraAdapter;
import com.sankuai.xm.imui.session.view.adapter.IGeneralMsgAdapter;
import com.sankuai.xm.imui.session.view.adapter.IUnknownMsgAdapter;

import java.util.List;
import java.util.Set;

/**
 * 会话界面消息列表Adapter
 */
public class SessionMsgListAdapter extends BaseAdapter {

    /**
     * Each packed index owns three consecutive view type IDs: one for send status 2, one for 3,
     * and one for every other status.
     */
    private static final int typeSlotCount = 3;
    /**
     * Equals 180000 ms. shouldShowTimeStamp needs a strictly larger gap than this.
     */
    private static final int timeStampInterval = 3 * 60 * 1000;//3分钟的时间差

    private SessionContract.View view;
    private SessionContract.Presenter presenter;
    private AudioMsgViewPresenter audioPresenter;
    private IGeneralMsgAdapter generalAdapter;
    /**
     * Maps view types reported by the general adapter to dense indices that are placed after all
     * built-in indices.
     */
    private SparseIntArray extraViewTypes = new SparseIntArray();
    private SparseIntArray msgViewTypeIndex = new SparseIntArray();

    private Context context;
    /**
     * This is the list returned by the presenter at construction. getCount and getItem read it,
     * and wrapUnknownMessage writes into it.
     */
    private List<UIMessage> messages;

    public SessionMsgListAdapter(Context context, SessionContract.Presenter presenter, AudioMsgViewPresenter audioPresenter) {
        this.context = context;
        this.presenter = presenter;
        this.audioPresenter = audioPresenter;
        messages = presenter.getMessages();
        view = presenter.getView();

        // The iteration order of ALL_VIEW_TYPES fixes each built-in type's slot index, and
        // therefore its view type IDs.
        int index = 0;
        for (int viewType : MsgViewType.ALL_VIEW_TYPES) {
            // 16: extra (general) message type, indexed separately below
            if (viewType == 16) {
                continue;
            }
            msgViewTypeIndex.put(viewType, index++);
        }

        // If this is not an IGeneralMsgAdapter, extraViewTypes stays empty and computeViewType
        // sends type 16 messages to type 18.
        IExtraAdapter extraAdapter = view.getAdapterDecorator().getExtraAdapter(16);
        if (extraAdapter instanceof IGeneralMsgAdapter) {
            generalAdapter = (IGeneralMsgAdapter) extraAdapter;
            Set<Integer> extraViewSet = generalAdapter.getViewTypes();
            if (extraViewSet != null && !extraViewSet.isEmpty()) {
                index = 0;
                for (int viewType : extraViewSet) {
                    extraViewTypes.put(viewType, index++);
                }
            } else {
                // No reported types still reserves one slot group, under key 0, so all general
                // messages share extra index 0.
                extraViewTypes.put(0, 0);
            }
        }
    }

    /**
     * When the row view is an UnknownMsgView but the message is not yet an UNKnownMessage, wraps
     * the original message and stores the wrapper at position. The row then binds the wrapper
     * instead.
     */
    private UIMessage wrapUnknownMessage(BaseCommonView baseView, UIMessage uiMessage, int position) {
        if (baseView instanceof UnknownMsgView && !(uiMessage.getMessage() instanceof UNKnownMessage)) {
            UNKnownMessage unknownMessage = new UNKnownMessage();
            unknownMessage.setOriginalMessage(uiMessage.getMessage());
            UIMessage unknownUIMessage = presenter.createUIMessage(unknownMessage);
            messages.set(position, unknownUIMessage);
            uiMessage = unknownUIMessage;

            // The replaced entry can yield a different computeViewType, so the list is refreshed
            // to redraw with it.
            notifyDataSetChanged(); //需要修改List内容，刷新一下
        }
        return uiMessage;
    }

    /**
     * Returns the packed index times 3, plus 1 for send status 2 or plus 2 for status 3. Example:
     * with 10 built-in indices, extra index 1 and status 3, the result is (10+1)*3+2 = 35.
     */
    private int computeViewType(UIMessage uiMsg) {
        int viewType = MsgViewType.getViewType(uiMsg.getMessage());
        if (viewType == 16) {
            if (generalAdapter != null) {
                viewType = generalAdapter.getViewType((GeneralMessage) uiMsg.getMessage());
                int extraIndex = 0;
                // With one or zero extra entries, every general message uses index 0 without a
                // lookup. A lookup miss gives -1, which falls through to type 18.
                if (extraViewTypes.size() > 1) {
                    extraIndex = extraViewTypes.get(viewType, -1);
                }

                if (extraIndex >= 0) {
                    viewType = (msgViewTypeIndex.size() + extraIndex) * typeSlotCount;
                    switch (uiMsg.getSendStatus()) {
                        case 2:
                            return viewType + 1;
                        case 3:
                            return viewType + 2;
                        default:
                            return viewType;
                    }
                }
            }
            // 18: unknown message type
            viewType = 18;
        }

        // SparseIntArray.get returns 0 for a missing key, so a type absent from the map lands in
        // the first slot group.
        viewType = msgViewTypeIndex.get(viewType) * typeSlotCount;
        switch (uiMsg.getSendStatus()) {
            case 2:
                return viewType + 1;
            case 3:
                return viewType + 2;
            default:
                return viewType;
        }
    }

    /**
     * Example: the previous message is at 0 ms. A message at 180000 gets no stamp, and one at
     * 180001 gets one. The first row, or a row with a null predecessor, always gets a stamp.
     */
    private boolean shouldShowTimeStamp(UIMessage uiMessage, int position) {
        if (uiMessage == null || position >= messages.size() || position < 0) {
            return false;
        }

        //第一条消息默认显示时间标签
        if (position < 1) {
            return true;
        }

        UIMessage lastMessage = getItem(position - 1);
        if (lastMessage == null) {
            return true;
        }

        return uiMessage.getTimestamp() - lastMessage.getTimestamp() > timeStampInterval;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UIMessage uiMessage = messages.get(position);
        if (uiMessage == null) {
            return convertView;
        }

        BaseCommonView baseView = null;
        // A recycled row is reused only if its bound message computes the same view type as this
        // one. Otherwise the row is rebuilt.
        if (convertView instanceof BaseCommonView) {
            baseView = (BaseCommonView) convertView;
            if (baseView.getMessage() == null || computeViewType(baseView.getMessage()) != computeViewType(uiMessage)) {
                baseView = null;
            }
        }

        if (null == baseView) {
            int type = MsgViewType.getViewType(uiMessage.getMessage());
            int compute = computeViewType(uiMessage);
            // If the computed ID falls in type 18's slot group, the factory must build the unknown
            // view even when the raw type differs.
            if ((compute / typeSlotCount) == msgViewTypeIndex.get(18)) {
                type = 18;
            }
            SessionContext sessionContext = SessionContext.from(context);
            SessionParams sessionParams = null;
            if (sessionContext != null) {
                sessionParams = sessionContext.getSessionParams();
            }
            if (sessionParams != null) {
                // Message types that the session parameters do not support are also shown with the
                // unknown view.
                if (!sessionParams.isSupportedMsgType(uiMessage.getMessage().getMsgType())) {
                    type = 18;
                }
            }
            IExtraAdapter extraAdapter = view.getAdapterDecorator().getExtraAdapter(type);
            baseView = MsgViewFactory.create(context, type, extraAdapter, true);
            // An unknown view built from another type's lookup is bound with the type 18 adapter
            // instead.
            if (baseView instanceof UnknownMsgView && !(extraAdapter instanceof IUnknownMsgAdapter)) {
                extraAdapter = view.getAdapterDecorator().getExtraAdapter(18);
            }

            uiMessage = wrapUnknownMessage(baseView, uiMessage, position);

            MarkupParser markupParser = new MarkupParser();
            // Uses the send panel's emotion processor when it has one, and otherwise creates a new
            // one from ProcessorManager.
            IEmotionProcessor emotionProcessor = view.getSendPanel().getEmotionProcessor();
            if (emotionProcessor == null) {
                emotionProcessor = ProcessorManager.getInstance().createEmotionProcessor(context);
            }
            markupParser.setProcessor(emotionProcessor);

            if (baseView instanceof EmotionMsgView) {
                EmotionMsgView emotionView = (EmotionMsgView) baseView;
                emotionView.setEmotionProcessor(emotionProcessor);
            } else if (baseView instanceof AudioMsgView) {
                AudioMsgView audioView = (AudioMsgView) baseView;
                audioView.setPresenter(audioPresenter);
            } else if (baseView instanceof ImageMsgView) {
                ImageMsgView imageView = (ImageMsgView) baseView;
                imageView.setPresenter(presenter);
            }
            baseView.setMarkupParser(markupParser);

            // bindMessage runs only on creation. Reused rows get only setShowTimeStamp and
            // setMessage below.
            baseView.bindMessage(uiMessage, view.getAdapterDecorator().getCommonAdapter(), extraAdapter);
        }

        // Also covers reused rows whose message has not yet been wrapped.
        uiMessage = wrapUnknownMessage(baseView, uiMessage, position);
        baseView.setShowTimeStamp(shouldShowTimeStamp(uiMessage, position));
        baseView.setMessage(uiMessage);
        return baseView;
    }

    @Override
    public UIMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public long getItemId(int position) {
        // IDs are positions, so they shift whenever messages are inserted or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return computeViewType(getItem(position));
    }

    @Override
    public int getViewTypeCount() {
        // Matches computeViewType's packing, so every returned ID is below this count.
        return (msgViewTypeIndex.size() + extraViewTypes.size()) * typeSlotCount;
    }
}
