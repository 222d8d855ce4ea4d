/*
 * Loads images from local storage on a shared thread pool and hands each result to every request
 * waiting on the same session. startSession marks a session pending and queues a LocalImageTask.
 * That task calls loadContent once, then, while holding the session's lock, gives each entry its
 * own processed copy, dispatches it and removes the entry. loadContent checks the file, resolves
 * the wanted type from the detected image format, and for static images first tries a MediaStore
 * thumbnail found through the request's placeholder id. When a thumbnail is used, it reports the
 * original's dimensions and applies the original's rotation. loadImageSync runs the same load on
 * the caller's thread for a single request.
 */
package com.dianping.imagemanager.image.loader;

import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import com.dianping.imagemanager.base.IMBaseEnvironment;
import com.dianping.imagemanager.image.loader.decode.DecodeHelper;
import com.dianping.imagemanager.image.loader.decode.task.LoaderFileDecodeTask;
import com.dianping.imagemanager.utils.ImageTypeHelper;
import com.dianping.imagemanager.utils.StorageUtils;
import com.dianping.imagemanager.utils.downloadphoto.DownloadContent;
import com.dianping.imagemanager.utils.downloadphoto.LocalImageRequest;
import com.meituan.android.privacy.interfaces.MtContentResolver;
import com.meituan.android.privacy.interfaces.Privacy;

import java.io.File;
import java.util.Iterator;

class LocalImageLoader extends ImageLoader<LocalImageRequest, LocalSession> {

    private static final String TAG = "LocalImageLoader";
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Pool sizes grow with the core count: on 4 cores the pool keeps 5 threads and can grow to 9.
     */
    public static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    public static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

    /**
     * One queued unit of work per session. It decodes the file once and fans the result out to all
     * entries gathered in that session.
     */
    class LocalImageTask extends BaseTask<LocalImageRequest, LocalSession> {

        public LocalImageTask(LocalSession session) {
            super(session);
        }

        @Override
        public void run() {
            // Returns without dispatching if the session was cancelled or already finished, so no
            // entry is dispatched a second time.
            if (session == null || session.isCanceled() || session.getState() == SessionState.FINISHED)
                return;

            // The placeholder id is passed to loadContent as the MediaStore image id used to look
            // up a thumbnail.
            int type = session.request.getPlaceholderId();
            DownloadContent content = loadContent(session.getRequestedType(), session.getImageUri().getPath(), type,
                    session.getMaxWidth(), session.getMaxHeight(), session.hasAlpha(), session.isHighQuality(), session.getSandboxId());

            // Holds the session's monitor across the whole walk, so reading, dispatching and
            // removing entries happen as one step for any code that locks the same session.
            synchronized (session) {
                if (content != null && content.isSuccess()) {
                    content.setSourceType(1);
                    Iterator<SessionEntry<LocalImageRequest>> iterator = session.entryIterator();
                    while (iterator.hasNext()) {
                        SessionEntry<LocalImageRequest> entry = iterator.next();

                        // Each entry gets content processed against its own request from the one
                        // shared decode, so entries with different settings still share a single
                        // file read.
                        DownloadContent entryContent = processContent(entry.request, content);
                        entry.content = entryContent;
                        if (entryContent != null && entryContent.isSuccess()) {
                            dispatchResult(3, entry);
                        } else {
                            dispatchResult(4, entry);
                        }

                        // Removal goes through the iterator, so the collection is not changed
                        // behind the loop.
                        session.removeEntry(iterator);
                    }
                } else {
                    Iterator<SessionEntry<LocalImageRequest>> iterator = session.entryIterator();
                    while (iterator.hasNext()) {
                        SessionEntry<LocalImageRequest> entry = iterator.next();

                        // A null result becomes an ERROR_CODE_10001 failure. The session path is
                        // attached so each failed entry records which file it was for.
                        entry.content = content != null ? content : new DownloadContent(LoaderConstants.ERROR_CODE_10001);
                        entry.content.setPath(session.getPath());

                        dispatchResult(4, entry);

                        session.removeEntry(iterator);
                    }
                }
            }
        }

    }

    /**
     * Lazy-holder singleton: INSTANCE is built once, on the first call, through JVM class
     * initialization.
     */
    public static LocalImageLoader getInstance() {
        return LocalImageLoaderInnerClass.INSTANCE;
    }

    private static class LocalImageLoaderInnerClass {
        final static LocalImageLoader INSTANCE = new LocalImageLoader();
    }

    private LocalImageLoader() {
        super(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE);
    }

    @Override
    protected void startSession(LocalSession session) {
        // The state is set to PENDING before the task is queued, so it is already in place when a
        // pool thread starts running it.
        session.setState(SessionState.PENDING);
        execute(new LocalImageTask(session));
    }

    /**
     * @param requestedType -1: 自适应；   0：静态图；   1：GIF；   2：Webp；
     */
    DownloadContent loadContent(int requestedType, String path, int placeholderId, long maxWidth, long maxHeight, boolean hasAlpha, boolean isHighQuality,
                                String sandboxId) {
        // Set only when a readable MediaStore thumbnail replaced the original as the decode
        // source.
        boolean isThumbnail = false;
        DownloadContent content;
        // The task's path field is swapped to the thumbnail's location when one is found, then
        // restored to the original after decoding.
        LoaderFileDecodeTask task = new LoaderFileDecodeTask(path, sandboxId);

        // A file that fails validation returns the task's own error code without any type
        // detection.
        if (!task.isValid()) {
            return new DownloadContent(task.errorCode);
        }

        final ImageTypeHelper.ImageType imageType = ImageTypeHelper.getImageType(path, sandboxId);
        // Auto mode maps static formats to 0, animated WebP to 2 and GIF to 1. A format missing
        // from the switch stays at -1, and -1 still takes the static branch below.
        if (requestedType == -1) {
            switch (imageType) {
                case BMP:
                case JPEG:
                case PNG:
                case PNG_A:
                case LOSSLESS_WEBP:

                case EXTENDED_WEBP_WITH_ALPHA:
                case SIMPLE_WEBP:
                    requestedType = 0;
                    break;
                case ANIMATED_WEBP:
                    requestedType = 2;
                    break;
                case GIF:
                    requestedType = 1;
                    break;
            }
        }

        if (requestedType == 0 || requestedType == -1) {
            MtContentResolver resolver = Privacy.createContentResolver(IMBaseEnvironment.getInstance().context, sandboxId);
            // The thumbnail lookup runs only for a positive placeholder id and a resolver that
            // could be created.
            if (placeholderId > 0 && resolver != null) {
                Cursor thumbnailCursor = null;
                try {
                    Uri uri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
                    // Asks for thumbnails whose IMAGE_ID equals the placeholder id, and uses only
                    // the first row.
                    thumbnailCursor = resolver.query(uri,
                            new String[]{MediaStore.MediaColumns.DATA, MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails._ID},
                            MediaStore.Images.Thumbnails.IMAGE_ID + "=" + placeholderId, null, null);

                    if (thumbnailCursor != null && thumbnailCursor.moveToFirst()) {
                        // Under scoped storage the thumbnail is addressed by a content URI built
                        // from its _ID and is used only if that URI can be accessed. Otherwise the
                        // DATA column gives a file path, which is used only if it names an
                        // existing regular file.
                        if (StorageUtils.isScopedStorage()) {
                            Uri originUri = ContentUris.withAppendedId(uri, thumbnailCursor.getLong(thumbnailCursor.getColumnIndex(MediaStore.Images.Thumbnails._ID)));
                            String thumbnailPath = originUri.toString();
                            boolean accessible = StorageUtils.isUriAccessible(resolver, originUri);
                            if (accessible) {
                                isThumbnail = true;
                                task.path = thumbnailPath;
                            }
                        } else {
                            String thumbnailPath = thumbnailCursor.getString(thumbnailCursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                            File thumbnailFile = new File(thumbnailPath);
                            if (thumbnailFile.exists() && thumbnailFile.isFile()) {
                                isThumbnail = true;
                                task.path = thumbnailPath;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (thumbnailCursor != null) {
                        thumbnailCursor.close();
                    }
                }
            }

            // The decode source is task.path, which may be the thumbnail. The original path is
            // passed separately.
            DownloadContent decodeContent = DecodeHelper.decode(task, imageType, path, maxWidth, maxHeight, hasAlpha, isHighQuality);

            if (isThumbnail) {
                // Restores the original path, so the bounds and rotation below are read from the
                // original file and not from the thumbnail.
                task.path = path;
                if (decodeContent != null && decodeContent.isSuccess()) {
                    try {
                        BitmapFactory.Options options = task.readBounds();
                        options.inPreferredConfig = hasAlpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
                        int oriention = task.getRotationDegrees();
                        // For 90 or 270 degrees the original's sides are swapped. For example, a
                        // 4000x3000 original rotated 90 reports width 3000 and height 4000,
                        // although the bitmap itself stays thumbnail-sized.
                        if (oriention != 0 && oriention != 180) {
                            decodeContent.width = options.outHeight;
                            decodeContent.height = options.outWidth;
                        } else {
                            decodeContent.width = options.outWidth;
                            decodeContent.height = options.outHeight;
                        }

                        if (oriention != 0) {
                            Matrix matrix = new Matrix();
                            Bitmap previous = decodeContent.getBitmap();
                            // Rotates about the bitmap's centre, using the original's rotation
                            // angle.
                            matrix.setRotate(oriention, ((float) previous.getWidth()) / 2, ((float) previous.getHeight()) / 2);
                            Bitmap result = Bitmap.createBitmap(previous, 0, 0, previous.getWidth(), previous.getHeight(), matrix, false);

                            // only recycle the source when a new bitmap was created
                            if (result != previous) {
                                previous.recycle();
                            }
                            decodeContent.setBitmap(result);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    content = decodeContent;
                } else {
                    // The thumbnail decode failed, so the original is decoded again. task.path was
                    // already reset above.
                    content = DecodeHelper.decode(task, imageType, path, maxWidth, maxHeight, hasAlpha, isHighQuality);
                }
            } else {
                content = decodeContent;
            }
        } else if (requestedType == 1 || requestedType == 2) {
            // GIF and animated WebP are not decoded here. The raw bytes are returned along with
            // the detected format.
            content = new DownloadContent(true, requestedType).setBuffer(task.readBytes(true)).setImageType(imageType).setPath(path);
        } else if (requestedType == 3) {
            // Type 3, and any other type below, return only the path, with no bytes or bitmap.
            content = new DownloadContent(true, 3).setPath(path);
        } else {
            content = new DownloadContent(true, requestedType).setPath(path);
        }
        content.setSourceType(1);
        return content;
    }

    @Override
    protected void finishSession(LocalSession session) {
        session.setState(SessionState.FINISHED);
    }

    @Override
    protected DownloadContent loadImageSync(LocalImageRequest imageRequest) {
        DownloadContent content = loadContent(imageRequest.getRequestedType(), imageRequest.getImageUri().getPath(),
                imageRequest.getPlaceholderId(), imageRequest.getMaxWidth(),
                imageRequest.getMaxHeight(), imageRequest.hasAlpha(),
                imageRequest.isHighQuality(), imageRequest.getSandboxId());
        if (content != null && content.isSuccess()) {
            return processContent(imageRequest, content);
        } else {
            return content;
        }
    }

    @Override
    public LocalSession createSession() {
        return new LocalSession();
    }

}
