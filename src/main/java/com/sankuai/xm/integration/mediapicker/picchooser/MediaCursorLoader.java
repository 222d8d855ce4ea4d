/*
 * Queries the device MediaStore through LoaderManager and turns the cursors into MediaGridItem and
 * BucketMediaItem lists for the picker screens. The public load methods restart one of four
 * loaders identified by negative ids. onCreateLoader builds the matching CursorLoader, and
 * onLoadFinished hands each finished cursor to the activity's thread pool, where rows are read,
 * filtered by file checks and stored in the instance lists. Results reach the screens through
 * listener callbacks posted to the UI thread, and through setters on MediaPickActivity that the
 * bucket pass later reads back to build its header rows. The merged image and video list is only
 * produced once both the image and video loaders have finished, and the context passed in must be
 * a MediaPickActivity.
 */
package com.sankuai.xm.integration.mediapicker.picchooser;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import android.text.TextUtils;

import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.base.util.ImageUtils;
import com.sankuai.xm.integration.mediapicker.R;
import com.sankuai.xm.log.MLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class MediaCursorLoader implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Guards only the rebuild of mergedItems; the other lists are written by pool tasks without
     * it.
     */
    private final Object lock = new Object();
    /**
     * onCreateLoader and onLoadFinished both branch on these ids.
     */
    private static final int LOADER_BUCKETS = -1;
    private static final int LOADER_BUCKET_IMAGES = -2;
    private static final int LOADER_IMAGES = -3;
    private static final int LOADER_VIDEOS = -4;
    /**
     * Number of kept images after which a first copy is sent before the cursor is fully read.
     */
    private static final int BATCH_SIZE = 100;
    private Context context;
    /**
     * Bound into the LOADER_BUCKET_IMAGES query; if it is still null when that loader is created,
     * onCreateLoader returns null.
     */
    private String bucketFilterId;
    private LoaderManager loaderManager;
    private ArrayList<MediaGridItem> allImages = new ArrayList<>();
    private ArrayList<MediaGridItem> videos = new ArrayList<>();
    private ArrayList<MediaGridItem> mergedItems = new ArrayList<>();
    private ArrayList<MediaGridItem> bucketImages = new ArrayList<>();
    private ArrayList<BucketMediaItem> buckets = new ArrayList<>();
    /**
     * Synthetic rows of type 2 and type 1 that are placed before the real folders in allBuckets.
     */
    private ArrayList<BucketMediaItem> bucketHeaders = new ArrayList<>();
    private ArrayList<BucketMediaItem> allBuckets = new ArrayList<>();
    /**
     * These grow alongside bucketImages and allImages and are copied out when their size reaches
     * BATCH_SIZE.
     */
    private ArrayList<MediaGridItem> pendingBucketImages = new ArrayList<>();
    private ArrayList<MediaGridItem> pendingImages = new ArrayList<>();
    private MediaFilter filter;
    public MediaLoaderListener mediaListener;

    /**
     * These flags are set and never reset here. Once both are true, every later finish of the
     * image or video loader runs the merge and its dispatch again.
     */
    private boolean imagesLoaded;
    private boolean videosLoaded;

    /**
     * onItemsLoaded receives early batches, the merged list, a folder's images, or null on reset;
     * onImagesLoaded receives the image-only list or null.
     */
    public interface MediaLoaderListener {
        void onItemsLoaded(List<MediaGridItem> images);
        void onImagesLoaded(List<MediaGridItem> images);
    }

    public interface BucketMediaLoaderListener {
        void onBucketsLoaded(List<BucketMediaItem> buckets);
    }

    public BucketMediaLoaderListener bucketListener;
    /**
     * Set when the bucket scan finishes and cleared once its list has been dispatched.
     */
    private boolean bucketsLoaded;

    public MediaCursorLoader(Context context, LoaderManager loaderManager,
                             MediaFilter filter) {
        this.context = context;
        this.loaderManager = loaderManager;
        this.filter = filter;
        // Throws ClassCastException unless the context is a MediaPickActivity; a null pool makes
        // onLoadFinished drop every result.
        executor = ((MediaPickActivity) context).getThreadPool();
    }

    /**
     * Both loaders are restarted together; restartLoader discards a running loader with the same
     * id and queries again.
     */
    public void loadMedia() {
        try {
            loaderManager.restartLoader(LOADER_IMAGES, null, this);
            loaderManager.restartLoader(LOADER_VIDEOS, null, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The id is stored before the restart so that onCreateLoader can bind it into the selection.
     */
    public void loadBucket(String bucketId) {
        this.bucketFilterId = bucketId;
        try {
            loaderManager.restartLoader(LOADER_BUCKET_IMAGES, null, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadBuckets() {
        try {
            loaderManager.restartLoader(LOADER_BUCKETS, null, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == LOADER_IMAGES) {
            String[] projections = {
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATE_MODIFIED,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.BUCKET_ID
            };

            // SQLite compares the path text with '/0'; rows whose DATA column is null fail the
            // comparison and are left out.
            String selection = MediaStore.Images.Media.DATA + ">'/0'";

            return new CursorLoader(
                    context,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projections,
                    selection,
                    null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        } else if (id == LOADER_BUCKET_IMAGES) {
            // No query is made until loadBucket has supplied an id.
            if (bucketFilterId == null) {
                return null;
            }

            String[] projections = {
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.BUCKET_ID
            };

            // The ? placeholder is bound to bucketFilterId through the selection arguments.
            String selection = MediaStore.Images.Media.BUCKET_ID + "=?" + " AND " + MediaStore.Images.Media.DATA + ">'/0'";
            return new CursorLoader(
                    context,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projections,
                    selection,
                    new String[]{bucketFilterId},
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        } else if (id == LOADER_VIDEOS) {
            // SIZE and DURATION are included because the video branch of onLoadFinished reads them
            // with getColumnIndexOrThrow.
            String[] projections = {
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.DATE_MODIFIED,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Video.Media.BUCKET_ID
            };

            String selection = MediaStore.Video.Media.DATA + ">'/0'";

            return new CursorLoader(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projections, selection, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
        } else if (id == LOADER_BUCKETS) {
            // Only bucket id and name are projected and a distinct=true parameter is passed to the
            // provider; image counts and covers are not queried here but per bucket in
            // onLoadFinished.
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                    .appendQueryParameter("distinct", "true").build();

            String[] projections = {
                    MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME
            };

            return new CursorLoader(
                    context,
                    uri,
                    projections,
                    null,
                    null,
                    null);
        } else {
            return null;
        }
    }

    /**
     * Taken from the activity in the constructor; every cursor is read on this pool.
     */
    ExecutorService executor;

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The id is read on the calling thread, while the cursor itself is only used later on the
        // pool thread.
        final int loaderId = loader.getId();

        if (executor == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The cursor belongs to the CursorLoader, which can close it before the pool
                    // task runs, so a closed or null cursor ends the task.
                    if (cursor == null || cursor.isClosed()) {
                        return;
                    }

                    // Rewinds because a cursor the loader delivers again may have been moved by an
                    // earlier pass.
                    cursor.moveToPosition(-1);

                    if (loaderId == LOADER_VIDEOS) {
                        videos.clear();
                        while (cursor != null && !cursor.isClosed() && cursor.moveToNext()) {
                            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                            Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id + "");
                            String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                            String bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
                            long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                            long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));

                            // Rows whose content URI FileUtils reports as missing, and rows with
                            // no bucket id, are skipped.
                            if (!FileUtils.exists(uri.toString())) {
                                continue;
                            }

                            if (TextUtils.isEmpty(bucketId)) {
                                continue;
                            }

                            MediaGridItem media = new MediaGridItem();
                            media.id = id;
                            media.uri = uri;
                            // itemType 1 marks a video; the image branches use 0.
                            media.itemType = 1;
                            // dateAdded comes from FileUtils.getFileTime and is the key sortByDate
                            // uses.
                            media.dateAdded = FileUtils.getFileTime(uri.toString());
                            media.bucketId = bucketId;
                            media.title = bucketName;
                            media.duration = duration;
                            media.path = path;
                            media.size = size;

                            // dateModified holds the FileUtils.getFileSize result, which
                            // MediaFilter.rejectTooLarge compares with its size limits.
                            media.dateModified = FileUtils.getFileSize(uri.toString());
                            videos.add(media);
                        }
                        videosLoaded = true;
                    } else if (loaderId == LOADER_BUCKET_IMAGES) {
                        // Both lists restart on each pass: bucketImages collects every kept row,
                        // pendingBucketImages feeds the early batch.
                        bucketImages.clear();
                        pendingBucketImages.clear();

                        while (cursor != null && !cursor.isClosed() && cursor.moveToNext()) {
                            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                            Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id + "");
                            String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                            String bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));

                            // An image is kept only if its file exists, it has a bucket id, and
                            // ImageUtils supports the type FileUtils reports.
                            if (FileUtils.exists(uri.toString()) && !TextUtils.isEmpty(bucketId)
                                    && ImageUtils.isSupportedImage(FileUtils.getFileType(uri.toString()))) {
                                MediaGridItem media = new MediaGridItem();
                                media.id = id;
                                media.uri = uri;
                                media.itemType = 0;
                                media.dateAdded = FileUtils.getFileTime(uri.toString());
                                media.bucketId = bucketId;
                                media.title = bucketName;

                                media.dateModified = FileUtils.getFileSize(uri.toString());

                                bucketImages.add(media);
                                pendingBucketImages.add(media);
                            }
                            // hand out a first batch while the cursor is still being read
                            if (pendingBucketImages.size() == BATCH_SIZE) {
                                // A copy is sent, so the listener's list is not touched as reading
                                // goes on; the full folder list is sent again at the end of the
                                // task.
                                dispatchItems(new ArrayList<>(pendingBucketImages));
                            }
                        }
                    } else if (loaderId == LOADER_IMAGES) {
                        allImages.clear();
                        pendingImages.clear();

                        while (cursor != null && !cursor.isClosed() && cursor.moveToNext()) {
                            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                            Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id + "");
                            String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                            String bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));

                            if (FileUtils.exists(uri.toString()) && !TextUtils.isEmpty(bucketId)
                                    && ImageUtils.isSupportedImage(FileUtils.getFileType(uri.toString()))) {
                                MediaGridItem media = new MediaGridItem();
                                media.id = id;
                                media.uri = uri;
                                media.itemType = 0;
                                media.dateAdded = FileUtils.getFileTime(uri.toString());
                                media.bucketId = bucketId;
                                media.title = bucketName;

                                media.dateModified = FileUtils.getFileSize(uri.toString());

                                allImages.add(media);
                                pendingImages.add(media);
                            }
                            // hand out a first batch while the cursor is still being read
                            if (pendingImages.size() == BATCH_SIZE) {
                                // For example, with 250 kept images the listener first gets the
                                // first 100, and later the merged list once both loaders are done.
                                dispatchItems(new ArrayList<>(pendingImages));
                            }
                        }

                        // Set only after the whole cursor is read, so the merge never uses a
                        // half-read allImages.
                        imagesLoaded = true;
                    } else if (loaderId == LOADER_BUCKETS) {
                        buckets.clear();

                        while (cursor != null && !cursor.isClosed() && cursor.moveToNext()) {
                            String bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                            String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                            BucketMediaItem bucket = new BucketMediaItem();
                            bucket.bucketId = bucketId;
                            bucket.bucketName = bucketName;

                            String selection = null;
                            // Up to Android 10 the path condition is added; on later versions only
                            // the bucket id is matched.
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                                selection = MediaStore.Images.Media.BUCKET_ID + "=?" + " AND " + MediaStore.Images.Media.DATA + ">'/0'";
                            } else {
                                selection = MediaStore.Images.Media.BUCKET_ID + "=?";
                            }
                            // One extra query per bucket, run on the pool thread over all columns,
                            // newest first, to count images and choose the cover.
                            Cursor bucketsCursor = context.getContentResolver().query(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    null,
                                    selection,
                                    new String[]{bucketId + ""},
                                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");

                            // A null cursor drops that bucket from the list.
                            if (bucketsCursor == null) {
                                continue;
                            }
                            int imageCount = 0;
                            String imagePath = null;
                            Uri coverUri = null;
                            // coverFound stays true until the first accepted image, so the cover
                            // is the newest accepted image given the DATE_MODIFIED DESC order.
                            boolean coverFound = true;
                            bucketsCursor.moveToPosition(-1);
                            while (bucketsCursor.moveToNext()) {
                                imagePath = bucketsCursor.getString(bucketsCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                                long id = bucketsCursor.getLong(bucketsCursor.getColumnIndex(MediaStore.Images.Media._ID));
                                Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id + "");
                                // Only rows that ImageUtils.isImage accepts are counted; e.g. 5
                                // rows with 3 accepted give a count of 3 and the first accepted
                                // row as cover.
                                if (ImageUtils.isImage(uri)) {
                                    imageCount++;
                                    if (coverFound) {
                                        coverUri = uri;
                                        coverFound = false;
                                    }
                                }
                            }

                            // Folders with no accepted image, or without a bucket id, are not
                            // listed; type 0 makes a tap open showMediaGrid.
                            if (imageCount > 0 && !TextUtils.isEmpty(bucketId)) {
                                bucket.coverUri = coverUri;
                                bucket.count = imageCount;
                                bucket.bucketType = 0;
                                buckets.add(bucket);
                            }
                            // Closed here because this cursor comes from a direct query, not from
                            // a loader.
                            bucketsCursor.close();
                        }
                        bucketsLoaded = true;
                    }

                    // Runs for the image or video loader only once both flags are set; e.g. if
                    // videos finish first, nothing is merged until images finish.
                    if ((loaderId == LOADER_IMAGES || loaderId == LOADER_VIDEOS) && imagesLoaded && videosLoaded) {
                        synchronized (lock) {
                            mergedItems.clear();
                            mergedItems.addAll(allImages);
                            // Videos join only when the filter is not image-only, and the combined
                            // list is then sorted newest first by dateAdded.
                            if (!filter.isImageOnly()) {
                                mergedItems.addAll(videos);
                            }
                            sortByDate(mergedItems);
                        }
                        // Sent outside the lock. Copies are passed, so a later pass that
                        // clears the lists does not change what the listener holds.
                        dispatchItems(new ArrayList<>(mergedItems));
                        // The activity setters receive mergedItems, videos and allImages
                        // themselves; the bucket pass below reads the first two back through
                        // getPreviewItems and getSelectedItems.
                        dispatchImages(new ArrayList<>(allImages));
                        ((MediaPickActivity) context).setPreviewItems(mergedItems);
                        ((MediaPickActivity) context).setSelectedItems(videos);
                        ((MediaPickActivity) context).setAllItems(allImages);
                    }

                    // The headers are built from what the activity holds right now; if the media
                    // lists have not been set yet, the header rows are left out.
                    if (bucketsLoaded) {
                        allBuckets.clear();
                        bucketHeaders.clear();

                        // The type 2 header counts every merged item and uses the first one, the
                        // newest, as cover.
                        ArrayList<MediaGridItem> previewItems = ((MediaPickActivity) context).getPreviewItems();
                        if (previewItems != null && previewItems.size() > 0) {
                            MediaGridItem first = previewItems.get(0);
                            BucketMediaItem previewHeader = new BucketMediaItem();
                            previewHeader.coverUri = first.uri;
                            previewHeader.count = previewItems.size();
                            previewHeader.bucketName = filter.getTitle();
                            previewHeader.bucketType = 2;
                            bucketHeaders.add(previewHeader);
                        }

                        // This local hides the videos field and comes from the activity's selected
                        // items; the type 1 all-videos header is added only when the filter allows
                        // videos.
                        ArrayList<MediaGridItem> videos = ((MediaPickActivity) context).getSelectedItems();
                        if (videos != null && videos.size() > 0) {
                            MediaGridItem first = videos.get(0);
                            BucketMediaItem selectedHeader = new BucketMediaItem();
                            selectedHeader.count = videos.size();
                            selectedHeader.bucketName = context.getResources().getString(R.string.xm_sdk_media_title_all_video);
                            selectedHeader.coverUri = first.uri;
                            selectedHeader.bucketType = 1;
                            if (!filter.isImageOnly()) {
                                bucketHeaders.add(selectedHeader);
                            }
                        }
                        ArrayList<MediaGridItem> all = ((MediaPickActivity) context).getSelectedItems();
                        // Headers come first, so the list reads all media, then all videos, then
                        // folders in provider order.
                        allBuckets.addAll(bucketHeaders);
                        allBuckets.addAll(buckets);
                        dispatchBuckets(allBuckets);
                        // Cleared so that a later image or video pass does not send the bucket
                        // list again.
                        bucketsLoaded = false;
                    }

                    // The whole bucket list is sent at the end, even when it is empty.
                    if (loaderId == LOADER_BUCKET_IMAGES) {
                        // Sent as a separate copy holding every kept image of the folder, after
                        // any early batch.
                        dispatchItems(new ArrayList<>(bucketImages));
                    }
                } catch (Exception e) {
                    // Any exception ends the task with a log entry and no callback, so the screens
                    // keep their earlier data.
                    MLog.error("MediaCursorLoader", e, "MediaCursorLoader::onLoadFinished");
                }

            }
        });

    }

    @Override
    public void onLoaderReset(Loader loader) {
        // On reset both media callbacks receive null, which listeners must accept; the bucket
        // listener is not told.
        dispatchItems(null);
        dispatchImages(null);
    }

    /**
     * Sorts the passed list in place, newest dateAdded first, and the caller ignores the return
     * value. Collections.sort is stable, so items with equal times keep their order, which puts
     * images before videos of the same time.
     */
    private List<MediaGridItem> sortByDate(List<MediaGridItem> items) {
        if (CollectionUtils.isEmpty(items)) {
            return new ArrayList<MediaGridItem>();
        }

        Collections.sort(items, new Comparator<MediaGridItem>() {
            public int compare(MediaGridItem x, MediaGridItem y) {
                if (x == null || y == null) {
                    return 0;
                }
                if (x.dateAdded > y.dateAdded) {
                    return -1;
                } else if (x.dateAdded < y.dateAdded) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        return items;
    }

    /**
     * The callback is posted to the activity's UI thread; nothing is sent when no listener is set
     * at call time.
     */
    private void dispatchItems(final List<MediaGridItem> items) {
        if (mediaListener != null) {
            ((MediaPickActivity) context).runOnUiThread(new Runnable() {
                public void run() {
                    mediaListener.onItemsLoaded(items);
                }
            });
        }
    }

    private void dispatchImages(final List<MediaGridItem> images) {
        if (mediaListener != null) {
            ((MediaPickActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mediaListener.onImagesLoaded(images);
                }
            });
        }
    }

    /**
     * Passes the allBuckets field itself, which the next bucket pass clears and refills; the
     * fragment's adapter copies it on arrival.
     */
    private void dispatchBuckets(final List<BucketMediaItem> bucketItems) {
        if (bucketListener != null) {
            ((MediaPickActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bucketListener.onBucketsLoaded(bucketItems);
                }
            });
        }
    }

    public void setMediaListener(MediaLoaderListener listener) {
        this.mediaListener = listener;
    }

    public void setBucketListener(BucketMediaLoaderListener listener) {
        this.bucketListener = listener;
    }
}
