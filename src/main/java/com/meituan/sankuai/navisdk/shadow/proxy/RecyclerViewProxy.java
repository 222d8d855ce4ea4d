/*
 * Lets callers extend plain abstract classes instead of RecyclerView types directly. Each
 * ViewHolder creates and owns a RecyclerView.ViewHolder subclass that points back to it. Each
 * Adapter owns a real RecyclerView.Adapter that forwards create, bind, count and recycle calls to
 * the abstract methods. setAdapter installs that inner adapter on a RecyclerView. Holders move
 * through RecyclerView as ViewHolderEx and are unwrapped through proxyHolder before they reach
 * subclass code, so each wrapper and its holder stay a one-to-one pair.
 */
package com.meituan.sankuai.navisdk.shadow.proxy;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView Adapter 代理类
 */
@Keep
public class RecyclerViewProxy {
    public static class ViewHolderEx extends RecyclerView.ViewHolder {
        /**
         * Back-reference set in the constructor. onBindViewHolder and onViewRecycled cast it to
         * VH, so it must be the holder that created this wrapper.
         */
        public ViewHolder proxyHolder;

        public ViewHolderEx(@NonNull View itemView, ViewHolder holder) {
            super(itemView);
            proxyHolder = holder;
        }
    }

    @Keep
    public static abstract class ViewHolder {
        public ViewHolderEx real;

        public ViewHolder(@NonNull View itemView) {
            // The pairing is made once, here, before the subclass constructor body runs. real is
            // public and not final, so assigning another object to it would break
            // getAdapterPosition and the adapter's unwrapping.
            this.real = new ViewHolderEx(itemView, this);
        }

        public final int getAdapterPosition() {
            return real.getAdapterPosition();
        }

        @NonNull
        @Override
        public String toString() {
            return real.toString();
        }
    }

    @Keep
    public static abstract class Adapter<VH extends ViewHolder> {
        /**
         * RecyclerView only ever sees this inner adapter. Every callback goes through Adapter.this
         * to the abstract methods, so subclasses never handle ViewHolderEx.
         */
        public final RecyclerView.Adapter<ViewHolderEx> adapter = new RecyclerView.Adapter<ViewHolderEx>() {
            @NonNull
            @Override
            public ViewHolderEx onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Hands RecyclerView the wrapper made in the ViewHolder constructor rather than
                // the proxy holder.
                return Adapter.this.onCreateViewHolder(parent, viewType).real;
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolderEx holder, int position) {
                // This unchecked cast holds because proxyHolder is the VH that onCreateViewHolder
                // returned for this wrapper.
                Adapter.this.onBindViewHolder((VH) holder.proxyHolder, position);
            }

            @Override
            public int getItemCount() {
                return Adapter.this.getItemCount();
            }

            @Override
            public void onViewRecycled(@NonNull ViewHolderEx holder) {
                Adapter.this.onViewRecycled((VH) holder.proxyHolder);
            }
        };

        public abstract VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(@NonNull VH holder, int position);

        public abstract int getItemCount();

        public void onViewRecycled(VH holder) {
        }

        public final void notifyDataSetChanged() {
            // Notifies the inner adapter, because that object, not this one, is attached to the
            // RecyclerView.
            adapter.notifyDataSetChanged();
        }
    }

    public static <VH extends ViewHolder> void setAdapter(@NonNull RecyclerView recyclerView, @NonNull Adapter<VH> adapter) {
        recyclerView.setAdapter(adapter.adapter);
    }
}
