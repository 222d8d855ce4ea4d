/*
 * Abstract base for controllers that drive a message list view and listen for IM connection
 * events. bind stores the list host and business logic and registers with IMClient; unbind removes
 * that registration. Work that changes the view is posted to the UI thread, while the helpers that
 * read on-screen rows run on the calling thread. The connection and list-event callbacks are
 * empty, for subclasses to override as needed.
 */
package com.sankuai.xm.imui.controller.opposite;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.sankuai.xm.base.trace.TraceType;
import com.sankuai.xm.base.trace.Tracing;
import com.sankuai.xm.base.trace.annotation.Trace;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.connection.ConnectStatus;
import com.sankuai.xm.imui.common.widget.ListViewWidgetPanel;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.imui.session.view.BaseCommonView;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.util.ArrayList;
import java.util.List;

public abstract class UIOppositeControllerBase implements IMClient.IConnectListener {
    /**
     * Null until bind is called; updateMessages checks for null, but the other helpers do not.
     */
    private ListViewWidgetPanel.IListViewHost<UIMessage> listViewHost = null;

    protected IUIBizOppositeLogic bizLogic;

    /**
     * 绑定列表宿主
     */
    public void bind(ListViewWidgetPanel.IListViewHost<UIMessage> listViewHost, IUIBizOppositeLogic bizLogic) {
        this.listViewHost = listViewHost;
        this.bizLogic = bizLogic;
        IMClient.getInstance().registerConnectListener(this);
    }

    public void unbind() {
        // Only removes the connection listener; listViewHost and bizLogic keep the values set in
        // bind.
        IMClient.getInstance().unregisterConnectListener(this);
    }

    public ListViewWidgetPanel.IListViewHost<UIMessage> getListViewHost() {
        return listViewHost;
    }

    /**
     * ListView 事件回调
     */
    public void onListViewEvent(ListViewWidgetPanel.ListViewHostEvent<UIMessage> event) {

    }

    /**
     * 刷新wrapped Adapter
     */
    public void refreshWrappedAdapter() {
        // Requires bind to have been called, because the host is used here without a null check.
        final ListAdapter adapter = getListViewHost().getListView().getAdapter();
        // Acts only when the list adapter wraps another adapter, such as a header or footer
        // wrapper. The wrapped adapter must be a BaseAdapter, or the cast throws.
        if (adapter instanceof WrapperListAdapter) {
            // notifyDataSetChanged must run on the UI thread, so the call is posted there rather
            // than made directly.
            ThreadPoolScheduler.getInstance().runOnUiThread(Tracing.wrapRunnable(new Runnable() {
                @Override
                public void run() {
                    ((BaseAdapter)(((WrapperListAdapter) adapter).getWrappedAdapter())).notifyDataSetChanged();
                }
            }));
        }
    }

    /**
     * 更新当前显示的消息列表
     */
    @Trace(type = TraceType.end, name = "update_ui")
    public void updateMessages(final List<UIMessage> messages) {
        // The host is checked inside the posted task, at the time it runs on the UI thread, not
        // when the update is requested.
        ThreadPoolScheduler.getInstance().runOnUiThread(Tracing.wrapRunnable(new Runnable() {
            @Override
            public void run() {
                if (getListViewHost() == null) {
                    return;
                }
                getListViewHost().refresh(new ListViewWidgetPanel.RefreshHostRequest<UIMessage>(1)
                        .setItems(messages));
            }
        }));
    }

    /**
     * 对每个Common View进行操作
     */
    protected void forEachCommonView(CollectionUtils.EachCallback<BaseCommonView> callback) {
        // A null callback makes the method do nothing.
        if (callback == null) {
            return;
        }

        // Only child views currently attached to the ListView are visited, which are the visible
        // rows rather than the whole adapter data.
        ListView listView = getListViewHost().getListView();
        int count = listView.getChildCount();
        for (int i = 0; i < count; ++i) {
            View view = listView.getChildAt(i);
            if (view instanceof BaseCommonView) {
                callback.onEach(((BaseCommonView) view));
            }
        }
    }

    /**
     * Returns the messages of the visible BaseCommonView rows in child order, top to bottom. Other
     * child views are skipped, and the list is empty when no such rows are showing.
     */
    protected List<UIMessage> getMessages() {
        List<UIMessage> messages = new ArrayList<>();
        ListView listView = getListViewHost().getListView();
        int count = listView.getChildCount();
        for (int i = 0; i < count; ++i) {
            View view = listView.getChildAt(i);
            if (view instanceof BaseCommonView) {
                messages.add(((BaseCommonView) view).getMessage());
            }
        }
        return messages;
    }

    /**
     * Left empty so that subclasses override only the connection events they need.
     */
    @Override
    public void onStatusChanged(ConnectStatus connectStatus) {

    }

    public void onNotify(long productId, String businessLine, String from, String text) {

    }

    public void onError(int i) {

    }

    @Override
    public void onLogoff(boolean onSyncTimeOut) {

    }

    @Override
    public void onKickedOut(long uid, int groupType){

    }
}
