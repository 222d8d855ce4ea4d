package com.sankuai.xm.imui.session;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.sankuai.xm.base.db.DBConst;
import com.sankuai.xm.im.Callback;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.base.BaseFragment;
import com.sankuai.xm.imui.common.adapter.GroupAnnouncementAdapter;
import com.sankuai.xm.imui.common.adapter.IBannerAdapter;
import com.sankuai.xm.imui.common.panel.SendPanel;
import com.sankuai.xm.imui.common.panel.adapter.DefaultSendPanelAdapter;
import com.sankuai.xm.imui.common.panel.adapter.ISendPanelAdapter;
import com.sankuai.xm.imui.common.view.pulltorefresh.PullToRefreshListView;
import com.sankuai.xm.imui.common.view.titlebar.DefaultTitleBarAdapter;
import com.sankuai.xm.imui.common.view.titlebar.TitleBarAdapter;
import com.sankuai.xm.imui.session.entity.HistoryMsgQueryParam;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.imui.session.presenter.AudioMsgViewPresenter;
import com.sankuai.xm.imui.session.presenter.SessionPresenter;
import com.sankuai.xm.imui.session.view.MediaMsgView;
import com.sankuai.xm.imui.session.view.MsgViewAdapterDecorator;
import com.sankuai.xm.imui.session.view.adapter.IMsgViewAdapter;
import com.sankuai.xm.imui.session.view.adapter.impl.MsgViewAdapter;

import java.util.List;

/**
 * The chat of the page that holds it: a title bar, an optional banner, the session's stored
 * messages, newest last, each shown by the row of its type (the kit's message views), and the
 * send panel whose text box sends into it. Its presenter keeps the messages up to date while its
 * view is shown. A page's own chat overrides the hooks that give the title bar (b1), the banner
 * (I2), the message rendering (B1) and the send panel (m6), and those that see the messages shown
 * (J, f1) and sent (t7).
 */
public class SessionFragment extends BaseFragment implements SessionContract.View {
    private SessionContract.Presenter presenter;
    private AudioMsgViewPresenter audioPresenter;
    private SessionMsgListAdapter adapter;
    private MsgViewAdapterDecorator adapterDecorator;
    private PullToRefreshListView pullList;
    private ListView messageList;
    private SendPanel sendPanel;
    private EditText input;
    private IBannerAdapter bannerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        View view = inflater.inflate(R.layout.xm_sdk_fragment_session, container, false);
        ViewGroup titleBar = view.findViewById(R.id.xm_sdk_session_title_bar);
        b1().createView(context, titleBar);

        bannerAdapter = I2();
        if (bannerAdapter != null) {
            ViewGroup bannerParent = view.findViewById(bannerAdapter.isOverlay()
                    ? R.id.xm_sdk_session_banner_overlay : R.id.xm_sdk_session_banner);
            bannerParent.addView(bannerAdapter.onCreateView(inflater, bannerParent));
        }

        adapterDecorator = new MsgViewAdapterDecorator(context, B1());
        pullList = view.findViewById(R.id.xm_sdk_session_msg_list);
        messageList = pullList.getRefreshableView();
        // Pulled down at its top, the list shows the page of messages before the first it shows.
        pullList.setOnRefreshListener(refreshView -> presenter.loadHistory(HistoryMsgQueryParam.QUERY_TYPE_RANGE,
                getHistoryQueryParam(), SessionPresenter.PAGE_SIZE));

        ViewGroup panelParent = view.findViewById(R.id.xm_sdk_session_send_panel);
        View panel = m6().createView(context, panelParent);
        if (panel instanceof SendPanel) {
            sendPanel = (SendPanel) panel;
        } else {
            sendPanel = new SendPanel(context);
            sendPanel.addView(panel);
        }
        panelParent.addView(sendPanel);
        input = panel.findViewById(R.id.xm_sdk_send_panel_input);
        panel.findViewById(R.id.xm_sdk_send_panel_send).setOnClickListener(v -> sendText());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SessionContext sessionContext = getSessionContext();
        if (sessionContext == null || sessionContext.getSessionId() == null) {
            return;
        }
        sessionContext.setAdapterDecorator(adapterDecorator);
        setPresenter(new SessionPresenter(this, sessionContext.getSessionId()));
        audioPresenter = new AudioMsgViewPresenter();
        adapter = new SessionMsgListAdapter(view.getContext(), presenter, audioPresenter);
        messageList.setAdapter(adapter);
        presenter.init();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.destroy();
            audioPresenter.stop();
        }
        if (bannerAdapter != null) {
            bannerAdapter.onDestroy();
        }
        adapterDecorator.release();
        super.onDestroyView();
    }

    public SessionContext getSessionContext() {
        return SessionContext.from(getActivity());
    }

    /**
     * Runs the task on the main thread, after what is queued there.
     */
    public void postOnUiThread(Runnable task) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(task);
    }

    /**
     * Draws the row of the message again, if the chat shows it.
     */
    public void refreshMessage(String msgUuid) {
        if (presenter != null && adapter != null && presenter.getPositionByUuid(msgUuid) >= 0) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The presenter of the chat's messages.
     */
    @Override
    public void setPresenter(SessionContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * The page's title bar; by default the page's title.
     */
    public TitleBarAdapter b1() {
        DefaultTitleBarAdapter titleBarAdapter = new DefaultTitleBarAdapter();
        titleBarAdapter.setTitleText(getActivity() == null ? null : getActivity().getTitle());
        return titleBarAdapter;
    }

    /**
     * The banner above the messages; by default a group's unread announcement (shown only in group
     * chats).
     */
    public IBannerAdapter I2() {
        return new GroupAnnouncementAdapter();
    }

    /**
     * How the messages are rendered: by default each by the kit's own row of its type.
     */
    public IMsgViewAdapter B1() {
        return new MsgViewAdapter();
    }

    /**
     * The send panel below the messages.
     */
    public ISendPanelAdapter m6() {
        return new DefaultSendPanelAdapter();
    }

    /**
     * Shows these messages in place of those shown, as the session changes.
     */
    public void J(List<UIMessage> list) {
        List<UIMessage> shown = presenter.getMessages();
        if (shown != list) {
            shown.clear();
            shown.addAll(list);
        }
        adapter.notifyDataSetChanged();
        scrollToBottom();
    }

    /**
     * The answer to a load of the session's messages (pullType: the query's type; loadMsgId: the
     * message that was first before; hasMore: whether older ones remain): they are shown; an
     * earlier page shows above the row that was first, which stays in its place. The list is pulled
     * for more while older ones remain.
     */
    public void f1(int pullType, String loadMsgId, List<UIMessage> messages, int readCount, boolean hasMore) {
        pullList.onRefreshComplete();
        pullList.setPullToRefreshEnabled(hasMore);
        if (pullType != HistoryMsgQueryParam.QUERY_TYPE_RANGE) {
            J(messages);
            return;
        }
        List<UIMessage> shown = presenter.getMessages();
        shown.clear();
        shown.addAll(messages);
        adapter.notifyDataSetChanged();
        messageList.setSelection(Math.max(0, presenter.getPositionByUuid(loadMsgId)));
    }

    /**
     * Sends the message into the chat; true when the IM client took it.
     */
    public boolean t7(UIMessage msg) {
        return IMUIManager.getInstance().sendMessage(msg.getMessage(), false) == 0;
    }

    private void sendText() {
        String text = input.getText().toString();
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        if (t7(new UIMessage<>(new TextMessage(text)))) {
            input.setText("");
        }
    }

    @Override
    public void setMessages(List<UIMessage> messages) {
        J(messages);
    }

    @Override
    public void addMessages(List<UIMessage> uiMessages) {
        presenter.getMessages().addAll(uiMessages);
        adapter.notifyDataSetChanged();
        scrollToBottom();
    }

    @Override
    public void insertMessageAt(int index, UIMessage uiMsg) {
        presenter.getMessages().add(index, uiMsg);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateMessageAt(UIMessage uiMsg, int index) {
        presenter.getMessages().set(index, uiMsg);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean deleteMessage(UIMessage uiMsg) {
        int position = presenter.getPositionByUuid(uiMsg.getUuid());
        if (position < 0) {
            return false;
        }
        presenter.getMessages().remove(position);
        adapter.notifyDataSetChanged();
        return true;
    }

    /**
     * The row of the message shows its file's new state and progress, if the row is on screen.
     */
    @Override
    public void showProgress(String uuid, String url, int state, int progress) {
        for (int i = 0; i < messageList.getChildCount(); i++) {
            View row = messageList.getChildAt(i);
            if (row instanceof MediaMsgView && ((MediaMsgView) row).getMessage() != null
                    && TextUtils.equals(((MediaMsgView) row).getMessage().getUuid(), uuid)) {
                ((MediaMsgView) row).updateFileStatus(url, state, progress);
            }
        }
    }

    /**
     * Once the message store is ready, the chat shows what it holds.
     */
    @Override
    public void onStateChanged(DBConst.State state) {
        if (state == DBConst.State.READY && presenter != null) {
            presenter.loadHistory(HistoryMsgQueryParam.QUERY_TYPE_LATEST, getHistoryQueryParam(), 0);
        }
    }

    @Override
    public void scrollToBottom() {
        messageList.setSelection(Math.max(0, adapter.getCount() - 1));
    }

    @Override
    public void sendMessage(IMMessage imMessage, Callback<Integer> callback) {
        presenter.sendMessage(imMessage, callback);
    }

    @Override
    public SendPanel getSendPanel() {
        return sendPanel;
    }

    @Override
    public void showLoadedMessages(int pullType, String loadMsgId, List<UIMessage> uiMessageList, int readCount, boolean hasMoreMessage) {
        f1(pullType, loadMsgId, uiMessageList, readCount, hasMoreMessage);
    }

    @Override
    public MsgViewAdapterDecorator getAdapterDecorator() {
        return adapterDecorator;
    }

    @Override
    public HistoryMsgQueryParam getHistoryQueryParam() {
        return new HistoryMsgQueryParam(HistoryMsgQueryParam.QUERY_TYPE_LATEST);
    }
}
