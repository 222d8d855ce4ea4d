// Stand-in for the IM UI kit's list widget panel (absent from the first commit): the host of a chat's message list that a receipt controller binds to, with the refresh requests it takes.
package com.sankuai.xm.imui.common.widget;

import android.widget.ListView;

import java.util.List;

public class ListViewWidgetPanel {

    /** A screen that holds a message list. */
    public interface IListViewHost<T> {
        ListView getListView();

        /** Shows the request's items in the list. */
        void refresh(RefreshHostRequest<T> request);
    }

    /** An event of the host's list. */
    public static class ListViewHostEvent<T> {
    }

    /** A refresh of the host's list: its kind and the items to show. */
    public static class RefreshHostRequest<T> {
        private final int type;
        private List<T> items;

        public RefreshHostRequest(int type) {
            this.type = type;
        }

        public RefreshHostRequest<T> setItems(List<T> items) {
            this.items = items;
            return this;
        }

        public int getType() {
            return type;
        }

        public List<T> getItems() {
            return items;
        }
    }
}
