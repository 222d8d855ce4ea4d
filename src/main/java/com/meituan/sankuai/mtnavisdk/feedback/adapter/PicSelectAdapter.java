/*
 * Shows up to three feedback pictures in a RecyclerView, backed by a caller-supplied LinkedList
 * whose trailing null entry is drawn as the "add picture" tile. addPicture replaces that
 * placeholder with the new picture and appends a new placeholder only while there is room, so a
 * full list holds three pictures and no placeholder. The delete icon removes an entry, restores
 * the placeholder when the list was full, tells the listener and rebinds everything. Taps on a
 * picture or on the add tile are handed to the PictureClickListener, which receives the live list.
 */
package com.meituan.sankuai.mtnavisdk.feedback.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.meituan.sankuai.navisdk.imageLoader.MNStyleManager;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.PicassoProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.RecyclerViewProxy;

import java.util.LinkedList;

public class PicSelectAdapter extends RecyclerViewProxy.Adapter<PicSelectAdapter.ViewHolder> {

    private PictureClickListener listener;
    private Context context;
    /**
     * Shared with the caller and changed in place; a null entry is the add tile, and the list is
     * kept to at most three entries.
     */
    private LinkedList<Object> pictures; //可能是String或byte[]

    public PicSelectAdapter(Context context, LinkedList<Object> pictures) {
        this.context = context;
        this.pictures = pictures;
    }

    /**
     * Replaces the trailing placeholder with the picture, for example [null] becomes [a, null] and
     * [a, b, null] becomes [a, b, c]. It does not notify the RecyclerView, so the caller has to
     * refresh the view.
     */
    public void addPicture(Object picture) {
        // Full means three entries with no placeholder at the end; a further picture is ignored.
        if (pictures.size() == 3 && pictures.getLast() != null) {
            return;
        }
        // Expects the last entry to be the placeholder, because whatever is last gets replaced; on
        // an empty list LinkedList.removeLast throws NoSuchElementException.
        pictures.removeLast();
        pictures.addLast(picture);
        // A new placeholder is added only while fewer than three entries remain, which keeps the
        // list at three at most.
        if (pictures.size() < 3) {
            pictures.addLast(null);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Without a context the row is left unbound and gets no listeners.
        if (context == null) {
            return;
        }
        //此处区分是新增还是删除按钮，都放在同一个位置上，用一个icon显示，另外一个隐藏
        if (pictures.get(position) == null) {
            holder.addIcon.setImageBitmap(MNStyleManager.getBitmap("mtnv_feedback_add_pic"));
            holder.root.setVisibility(View.VISIBLE);
            holder.addIcon.setVisibility(View.VISIBLE);
            holder.deleteIcon.setVisibility(View.GONE);
            holder.picture.setVisibility(View.GONE);
        } else {
            // Pictures are loaded from raw bytes or from a String source; an entry of any other
            // type loads no image.
            if (pictures.get(position) instanceof byte[]) {
                PicassoProxy.loadCenterCrop(context, (byte[]) pictures.get(position), holder.picture);
            } else if (pictures.get(position) instanceof String) {
                PicassoProxy.loadCenterCrop(context, (String) pictures.get(position), holder.picture);
            }
            holder.deleteIcon.setImageBitmap(MNStyleManager.getBitmap("mtnv_feedback_delete_pic"));
            holder.root.setVisibility(View.VISIBLE);
            holder.addIcon.setVisibility(View.GONE);
            holder.deleteIcon.setVisibility(View.VISIBLE);
            holder.picture.setVisibility(View.VISIBLE);
        }
        // Click listeners are replaced on every bind; the add and delete icons share one spot, and
        // binding shows only one of them.
        holder.addIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAddClick();
                }
            }
        });

        holder.deleteIcon.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position was captured when the row was bound, so the range check skips a
                // click that points past the end of a list that has since shrunk.
                if (position >= 0 && position < pictures.size()) {
                    // When the list is full, a placeholder is appended before removal so the add
                    // tile returns, for example [a, b, c] becomes [a, b, c, null] and removing
                    // index 1 leaves [a, c, null].
                    if (pictures.size() == 3 && pictures.getLast() != null) {
                        pictures.addLast(null);
                    }
                    // The int argument selects LinkedList.remove(int index), so removal is by
                    // position and not by matching an object.
                    pictures.remove(position);
                    if (listener != null) {
                        listener.onPictureDelete(position);
                    }
                    // A full refresh rebinds every row, which also refreshes the positions the new
                    // listeners capture.
                    notifyDataSetChanged();
                }
            }
        }));

        holder.picture.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener receives the live list, including any trailing placeholder, and
                    // not a copy.
                    listener.onPictureClick(pictures, position);
                }
            }
        }));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with the adapter's own context rather than the parent's.
        View itemView = LayoutInflater.from(context)
                .inflate(ResourceProxy.LayoutId.mtnv_item_select_picture, viewGroup, false);
        return new ViewHolder(itemView);
    }

    static class ViewHolder extends RecyclerViewProxy.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(ResourceProxy.ViewId.mtnv_cl_picture_root);
            addIcon = itemView.findViewById(ResourceProxy.ViewId.mtnv_iv_add_picture);
            picture = itemView.findViewById(ResourceProxy.ViewId.mtnv_iv_picture);
            deleteIcon = itemView.findViewById(ResourceProxy.ViewId.mtnv_iv_delete_picture);
        }

        ConstraintLayout root;
        ImageView addIcon;
        ImageView picture;
        ImageView deleteIcon;
    }

    /**
     * Returns the live list, including the trailing null placeholder when there is room for more
     * pictures.
     */
    public LinkedList<Object> getPictures() {
        return pictures;
    }

    public void setPictureClickListener(PictureClickListener listener) {
        this.listener = listener;
    }

    public interface PictureClickListener {
        void onAddClick();

        void onPictureClick(LinkedList<Object> pictures, int position);

        void onPictureDelete(int index);
    }

    @Override
    public int getItemCount() {
        // The count includes the placeholder, so an empty selection still shows one add tile.
        return pictures.size();
    }
}
