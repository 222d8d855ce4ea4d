/*
 * Shows the picker's folder list and routes a tapped row to one of three grid screens of the
 * hosting MediaPickActivity. When the activity is created, the fragment reads the activity's
 * MediaFilter, starts a MediaCursorLoader bucket query and registers itself as the bucket
 * listener. Results come back through onBucketsLoaded on the UI thread and replace the adapter's
 * rows. Each row view carries a Holder tag with the bucket id and type, and onListItemClick reads
 * that tag to choose the video grid, the single-folder grid or the filtered all-media grid. The
 * fragment only works inside MediaPickActivity, because it casts its host to that type.
 */
package com.sankuai.xm.integration.mediapicker.picchooser;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sankuai.xm.integration.imageloader.ImageLoader;
import com.sankuai.xm.integration.mediapicker.R;

import java.util.ArrayList;
import java.util.List;

public class MediaBucketFragment extends ListFragment implements MediaCursorLoader.BucketMediaLoaderListener {

    private MediaCursorLoader loader;
    private ImageBucketAdapter adapter;
    private MediaPickActivity activity;
    private MediaFilter filter;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast throws ClassCastException if the host is any other activity, and getFilter must
        // already return a filter here because getTitle is called on it right away.
        activity = (MediaPickActivity) getActivity();
        filter = activity.getFilter();
        activity.setTitle(filter.getTitle());
        // A new loader is built on every onActivityCreated, while the adapter below is reused when
        // the field is already set.
        loader = new MediaCursorLoader(getContext(), getLoaderManager(), filter);
        // The listener is set before loading because dispatchBuckets skips the callback when
        // bucketListener is null.
        loader.setBucketListener(this);
        loader.loadBuckets();

        // Creating the adapter after loadBuckets still works: the result is posted to the UI
        // thread, which cannot run it until this method returns.
        if (adapter == null) {
            adapter = new ImageBucketAdapter(getActivity());
            setListAdapter(adapter);
        }
        ((MediaPickActivity) getActivity()).setTitleBarVisible(false);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The tag is the Holder bound in getView, so it reflects the row last bound to this view.
        // Types follow BucketMediaItem: 1 all videos, 0 one image folder, 2 every item of the
        // filter; any other value does nothing.
        Holder holder = (Holder) v.getTag();
        if (holder.bucketType == 1) {
            Bundle extras = new Bundle();
            extras.putString("bucketName", getResources().getString(R.string.xm_sdk_media_title_all_video));
            ((MediaPickActivity) getActivity()).showPreviewGrid(extras);
        } else if (holder.bucketType == 0) {
            Bundle extras = new Bundle();
            extras.putString("bucketId", holder.bucketId);
            // The name is read from the bound TextView, which holds the same bucketName that
            // getView set.
            extras.putString("bucketName", holder.nameView.getText().toString());
            ((MediaPickActivity) getActivity()).showMediaGrid(extras);
        } else if (holder.bucketType == 2) {
            Bundle extras = new Bundle();
            // The title comes from the filter, which matches the name the loader gives the type 2
            // header.
            extras.putString("bucketName", filter.getTitle());
            ((MediaPickActivity) getActivity()).showSelectGrid(extras);
        }

    }

    @Override
    public void onBucketsLoaded(List<BucketMediaItem> buckets) {
        adapter.updateBuckets(buckets);
    }

    public class ImageBucketAdapter extends BaseAdapter {

        private Context context;

        private List<BucketMediaItem> buckets = new ArrayList<>();

        private ImageBucketAdapter(Context ctx) {
            context = ctx;
        }

        /**
         * Copies into the adapter's own list, so later changes to the passed list do not alter the
         * rows; null leaves the list empty.
         */
        public void updateBuckets(List<BucketMediaItem> buckets) {
            this.buckets.clear();
            if (buckets != null) {
                this.buckets.addAll(buckets);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return buckets.size();
        }

        @Override
        public Object getItem(int position) {
            return buckets.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so an id can point to a different bucket after
            // updateBuckets.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                // Inflated without a parent, so the root layout_width and layout_height of the row
                // layout are not applied.
                view = LayoutInflater.from(context).inflate(R.layout.xm_sdk_chooser_imagebucket_listitem, null);
                holder.coverView = view.findViewById(R.id.bucket_cover);
                holder.nameView = view.findViewById(R.id.bucket_name);
                holder.countView = view.findViewById(R.id.image_count);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (Holder) view.getTag();
            }
            BucketMediaItem info = buckets.get(position);
            // Every Holder field is rebound on each call, including bucketType, because a recycled
            // view still carries the previous row's values.
            holder.bucketId = info.bucketId;
            holder.nameView.setText(info.bucketName);
            holder.countView.setText("(" + info.count + ")");
            holder.bucketType = info.bucketType;
            // The placeholder and the error image are the same default drawable.
            ImageLoader.load(info.coverUri).type(1)
                    .placeholder(R.drawable.xm_sdk_img_default)
                    .error(R.drawable.xm_sdk_img_default)
                    .into(holder.coverView);
            return view;
        }
    }

    public final static class Holder {
        String bucketId;
        TextView countView;
        TextView nameView;
        View coverView;
        int bucketType;
    }
}
