/*
 * Mutable bean for one option. Its fields default to null and false and are stored as given.
 */
package com.meituan.epassport.manage.customer.model;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * 底部选择弹窗中的一项：选项 id、显示文案，以及该项是否可被选中高亮
 */
@Keep
public class CustomerBottomInfo implements Serializable {
    private String id;
    private String title;
    /**
     * The flag is only stored here; nothing in this class keeps just one option selected.
     */
    private boolean select;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
