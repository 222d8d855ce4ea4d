/*
 * Adds one optional footer row after the data rows of a RecyclerView list: subclasses create and
 * bind the data rows, and this class creates and binds the footer from the view handed over by the
 * refresh layout. getItemCount is dataCount plus 0 or 1, and the position equal to dataCount is
 * typed as the footer, so the two counts must change through setDataCount and updateFooterState to
 * stay in step.
 */
package com.meituan.epassport.base.widgets.loadrefreshlayout;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meituan.epassport.base.R;

public abstract class EpassportLoadRecyclerAdapter extends RecyclerView.Adapter {

    /**
     * Chooses which footer state onBindViewHolder draws: true shows the progress bar with the
     * loading text, false shows the end text between the two side lines.
     */
    private boolean hasMore = true;
    private View footerView;
    private int footerCount;
    private int dataCount;

    private Handler handler = new Handler();

    /**
     * dataCount changes at once, but the refresh is posted to the Handler bound to the thread that
     * created the adapter, so it runs after the current call returns.
     */
    public void setDataCount(int itemCount) {
        dataCount = itemCount;
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    void setFooterView(View footer) {
        footerView = footer;
        notifyDataSetChanged();
    }

    /**
     * With footerVisible false the footer row drops out of the count whatever hasMore is; e.g. 10
     * data rows give 11 items when visible and 10 when not.
     */
    void updateFooterState(boolean footerVisible, boolean hasMore) {
        if (footerVisible) {
            footerCount = 1;
        } else {
            footerCount = 0;
        }
        this.hasMore = hasMore;
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            // Data rows (type 1) take one span and the footer takes the full width; with 3 spans
            // the footer at position dataCount reports 3.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (EpassportLoadRecyclerAdapter.this.getItemViewType(position) != 1) {
                        return gridManager.getSpanCount();
                    }
                    else {
                        return 1;
                    }
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Footer holders are recognised by class, so data rows are bound with the same position
        // they would have without a footer.
        boolean isFooter = holder instanceof FooterViewHolder;
        if (!isFooter) {
            onBindItemViewHolder(holder, position);
        } else {
            if (isFooter) {
                if (hasMore) {
                    FooterViewHolder footerHolder = (FooterViewHolder) holder;
                    footerHolder.progressBar.setVisibility(View.VISIBLE);
                    footerHolder.contentText.setText("加载更多...");
                    footerHolder.leftLine.setVisibility(View.GONE);
                    footerHolder.rightLine.setVisibility(View.GONE);
                } else {
                    FooterViewHolder footerHolder = (FooterViewHolder) holder;
                    footerHolder.progressBar.setVisibility(View.GONE);
                    footerHolder.contentText.setText("没有更多数据");
                    footerHolder.leftLine.setVisibility(View.VISIBLE);
                    footerHolder.rightLine.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 1 gets a footer holder wrapping the shared footerView, so
        // setFooterView must have run before the footer is first laid out.
        if (viewType == 1) {
            return onCreateItemViewHolder(parent);
        } else {
            return new FooterViewHolder(footerView);
        }
    }

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);


    public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent);

    @Override
    public int getItemCount() {
        return dataCount + footerCount;
    }

    @Override
    public int getItemViewType(int position) {
        // 数据之后的位置为底部加载视图
        if (position == dataCount) {
            return -1;
        }
        return 1;
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

        TextView contentText;
        View leftLine, rightLine;
        ProgressBar progressBar;

        FooterViewHolder(View footer) {
            super(footer);
            contentText = (TextView) footer.findViewById(R.id.tv_content);
            progressBar = (ProgressBar) footer.findViewById(R.id.progress_bar);
            leftLine = footer.findViewById(R.id.line_left);
            rightLine = footer.findViewById(R.id.line_right);
        }
    }
}
