/*
 * Uses static state that install sets and the rest reads. install fills photo and the picked list
 * first, then registers the three activities with the shadow package manager and sets up both
 * content providers. That order matters, because Media builds its table from picked when it is
 * created. When answer gets one of the three components, it builds the result and finds the
 * request code the caller used. It then hands both to AppHost.giveResult. Any URI in that result
 * is served by Documents or Media from the same picked list, which is read by index.
 */
package com.sankuai.scsx.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's system apps, which the host lacks: the camera app (IMAGE_CAPTURE) takes a photo of
 * what the back camera sees ({@code -Dstart.camera}); the document picker (GET_CONTENT,
 * OPEN_DOCUMENT) and the gallery (PICK of MediaStore images) give the files of
 * {@code -Dstart.pick=FILE[,FILE...]}, which the external storage's document provider serves and
 * the media store holds (its images). Each answers the page that started it as the user's choice
 * would: the first file, or cancelled when there is none. The system's other screens (settings,
 * dialer, SMS, the launcher) open with nothing to answer: they are printed.
 */
final class SystemApps {

    /**
     * The components are compared with equals in answer, and add registers them so that implicit
     * intents resolve to them.
     */
    private static final ComponentName CAMERA = new ComponentName("com.android.camera", "com.android.camera.Camera");
    private static final ComponentName PICKER = new ComponentName("com.android.documentsui", "com.android.documentsui.picker.PickActivity");
    private static final ComponentName GALLERY = new ComponentName("com.android.gallery3d", "com.android.gallery3d.app.GalleryActivity");
    /**
     * The authority that Documents is set up under, which is also the host of the URI the picker
     * returns.
     */
    private static final String DOCUMENTS = "com.android.externalstorage.documents";

    /**
     * Null when no camera image was given or it is not a regular file; the camera then answers
     * cancelled.
     */
    private static File photo;
    /**
     * Cleared and refilled by each install, so a second install replaces the list rather than
     * adding to it; both providers index into it.
     */
    private static final List<File> picked = new ArrayList<>();

    private SystemApps() {
    }

    /** Installs the apps; {@code camera} is the image the camera sees (or null), {@code pick} the files to pick. */
    static void install(File camera, String pick) {
        photo = camera != null && camera.isFile() ? camera : null;
        picked.clear();
        // pick must not be null; it is split on commas and blank entries are skipped, so an empty
        // string gives no files.
        for (String path : pick.split(",")) {
            if (!path.trim().isEmpty()) {
                File file = ShadowDeviceCamera.file(path.trim());
                // A path with no regular file behind it is printed and left out, so picked holds
                // only existing files.
                if (file.isFile()) {
                    picked.add(file);
                } else {
                    System.out.println("-- start.pick: no file at " + file);
                }
            }
        }
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // startActivity adds CATEGORY_DEFAULT to implicit intents, so a filter without it would
        // never match.
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        add(CAMERA, capture);
        IntentFilter documents = new IntentFilter();
        documents.addAction(Intent.ACTION_GET_CONTENT);
        documents.addAction(Intent.ACTION_OPEN_DOCUMENT);
        documents.addCategory(Intent.CATEGORY_DEFAULT);
        // An intent's categories must all be in the filter, so this lets GET_CONTENT and
        // OPEN_DOCUMENT requests that ask for openable content still resolve to the picker.
        documents.addCategory(Intent.CATEGORY_OPENABLE);
        IntentFilter gallery = new IntentFilter(Intent.ACTION_PICK);
        gallery.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // addDataType throws a checked exception for a malformed type; these types are
            // constants, so the exception is rethrown unchecked.
            documents.addDataType("*/*");
            gallery.addDataType("image/*");
            // PICK may carry either an image MIME type or the directory type of the MediaStore
            // images URI, so the gallery matches both.
            gallery.addDataType("vnd.android.cursor.dir/image");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        add(PICKER, documents);
        add(GALLERY, gallery);
        // These calls come after picked is filled because Media's onCreate reads picked.
        Robolectric.setupContentProvider(Documents.class, DOCUMENTS);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    private static void add(ComponentName app, IntentFilter filter) {
        // addActivityIfNotPresent keeps a repeated install from registering the same activity
        // twice before its filter is added.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    /** True for a system app's component: it answers {@code caller}, which started it, with the user's choice. */
    static boolean answer(Activity caller, Intent intent, ComponentName app) {
        // Components other than the three return false, so the caller deals with them some other
        // way.
        if (!app.equals(CAMERA) && !app.equals(PICKER) && !app.equals(GALLERY)) {
            return false;
        }
        System.out.println("== system screen: " + app.getPackageName() + " (" + intent.getAction() + ")");
        Intent result = null;
        if (app.equals(CAMERA)) {
            // No photo, or a failed capture, leaves result null, which becomes RESULT_CANCELED
            // below.
            result = photo == null ? null : takePhoto(intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        } else if (!picked.isEmpty()) {
            System.out.println("-- pick " + picked.get(0).getName());
            // Only the first file is given. document/0 is picked.get(0) in Documents, and media id
            // 1 is the first row inserted into the images table, because SQLite numbers an empty
            // table's first row 1.
            result = new Intent().setData(app.equals(PICKER)
                    ? Uri.parse("content://" + DOCUMENTS + "/document/0")
                    : Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        }
        // With no caller there is no one to answer, but the component still counts as handled.
        if (caller != null) {
            int requestCode = -1;
            // This drains every started-for-result intent the caller has queued and keeps the
            // request code of the last one whose filterEquals matches; if none match it stays -1.
            for (ShadowActivity.IntentForResult started; (started = shadowOf(caller).getNextStartedActivityForResult()) != null; ) {
                requestCode = started.intent.filterEquals(intent) ? started.requestCode : requestCode;
            }
            int code = result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
            System.out.println("-- " + app.getPackageName() + " finished: " + (result == null ? "RESULT_CANCELED" : "RESULT_OK"));
            AppHost.giveResult(caller, intent, requestCode, code, result);
        }
        return true;
    }

    /** The photo, as the camera app returns it: into {@code output} where given, else as a small bitmap. */
    private static Intent takePhoto(Uri output) {
        // decodeFile returns null for a file that is not an image, and the camera then answers
        // cancelled.
        Bitmap bitmap = BitmapFactory.decodeFile(photo.getPath());
        if (bitmap == null) {
            return null;
        }
        System.out.println("-- take a photo of " + photo.getName() + (output == null ? "" : " into " + output));
        if (output == null) {
            // The bitmap is scaled so its longer side is at most 160 and is never enlarged. For
            // example, 4000x3000 gives a scale of 0.04 and 160x120, while 100x80 stays as it is.
            // Math.max(1, …) keeps a side from rounding to zero: 4000x10 gives 160x1.
            float scale = Math.min(1f, 160f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            return new Intent("inline-data").putExtra("data", Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true));
        }
        // When an output URI is given, the photo is written there as JPEG at quality 90. Any IO or
        // runtime failure returns null, which means cancelled; success returns an empty intent.
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException | RuntimeException e) {
            System.out.println("-- the camera app can't write " + output + ": " + e);
            return null;
        }
        return new Intent();
    }

    /** A screen of the system (settings, dialer, SMS, the launcher), which the host lacks: printed. */
    static boolean screen(Intent intent) {
        // valueOf turns a null action into "null", which matches none of the tests below instead
        // of throwing.
        String action = String.valueOf(intent.getAction());
        // Settings actions are matched by prefix; dial, call and sendto by action; VIEW only with
        // a tel, sms or smsto scheme, where a null scheme becomes "null"; and any intent with the
        // home category.
        boolean system = action.startsWith("android.settings.") || Intent.ACTION_DIAL.equals(action)
                || Intent.ACTION_CALL.equals(action) || Intent.ACTION_SENDTO.equals(action)
                || (Intent.ACTION_VIEW.equals(action) && intent.getData() != null
                        && String.valueOf(intent.getData().getScheme()).matches("tel|sms|smsto"))
                || intent.hasCategory(Intent.CATEGORY_HOME);
        if (system) {
            System.out.println("== system screen: " + action + (intent.getData() == null ? "" : " " + intent.getData()));
        }
        return system;
    }

    private static String mimeType(File file) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        // An extension that MimeTypeMap does not know falls back to application/octet-stream.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        return type == null ? "application/octet-stream" : type;
    }

    private static ParcelFileDescriptor open(File file) throws FileNotFoundException {
        // Both providers pass null for an unknown URI, and it becomes FileNotFoundException here.
        // Files are always opened read-only, whatever mode was asked for.
        if (file == null) {
            throw new FileNotFoundException("no such document");
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /** The external storage's document provider: the picked files, content://AUTHORITY/document/INDEX. */
    public static final class Documents extends ContentProvider {
        private static File document(Uri uri) {
            try {
                // The last path segment is parsed as an index into picked. A segment that is not a
                // number, or an index out of range, throws, and that becomes null. For example,
                // document/0 is the first file, and document/5 with one file is null.
                return picked.get(Integer.parseInt(uri.getLastPathSegment()));
            } catch (RuntimeException e) {
                return null;
            }
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            File file = document(uri);
            // A null projection gives name and size. Other requested columns are null, and an
            // unknown document gives an empty cursor rather than null.
            String[] columns = projection == null ? new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE} : projection;
            MatrixCursor cursor = new MatrixCursor(columns);
            if (file != null) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    row[i] = OpenableColumns.DISPLAY_NAME.equals(columns[i]) ? file.getName()
                            : OpenableColumns.SIZE.equals(columns[i]) ? file.length() : null;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return open(document(uri));
        }

        @Override
        public String getType(Uri uri) {
            File file = document(uri);
            return file == null ? null : mimeType(file);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** The media store: its images are the picked image files (its videos none), content://media/external/images/media/ID. */
    public static final class Media extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // Passing null to create gives an in-memory database, so the table lasts only as long
            // as this provider.
            db = SQLiteDatabase.create(null);
            // Both tables share one schema; video stays empty and images gets the picked image
            // files.
            for (String table : new String[] {"images", "video"}) {
                db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                        + " _size INTEGER, mime_type TEXT, date_added INTEGER, date_modified INTEGER,"
                        + " bucket_id TEXT, bucket_display_name TEXT, width INTEGER, height INTEGER,"
                        + " orientation INTEGER, duration INTEGER)");
            }
            // The bounds decode reads only the size. Files whose type is not an image, or whose
            // size cannot be read, are skipped.
            for (File file : picked) {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), bounds);
                if (!mimeType(file).startsWith("image/") || bounds.outWidth <= 0) {
                    continue;
                }
                ContentValues row = new ContentValues();
                row.put("_data", file.getPath());
                row.put("_display_name", file.getName());
                row.put("_size", file.length());
                row.put("mime_type", mimeType(file));
                // lastModified is in milliseconds; the date columns hold seconds.
                row.put("date_added", file.lastModified() / 1000);
                row.put("date_modified", file.lastModified() / 1000);
                // Files in the same folder share a bucket: its id is the hash of the lowercased
                // parent path, and its name is the folder's name.
                row.put("bucket_id", String.valueOf(file.getParent().toLowerCase().hashCode()));
                row.put("bucket_display_name", file.getParentFile().getName());
                row.put("width", bounds.outWidth);
                row.put("height", bounds.outHeight);
                row.put("orientation", 0);
                db.insert("images", null, row);
            }
            return true;
        }

        /** external/images/media[/ID] or external/video/media[/ID]: the table, and the row's id where given. */
        private static String[] table(Uri uri) {
            List<String> path = uri.getPathSegments();
            String table = path.size() >= 3 && path.get(1).matches("images|video") ? path.get(1) : null;
            return new String[] {table, path.size() >= 4 ? path.get(3) : null};
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            String[] table = table(uri);
            // An unknown URI gives a null cursor, not an empty one.
            if (table[0] == null) {
                return null;
            }
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables(table[0]);
            builder.setDistinct("true".equals(uri.getQueryParameter("distinct")));
            if (table[1] != null) {
                // The id is quoted as an SQL string, and the query builder joins it with the
                // caller's selection.
                builder.appendWhere("_id=");
                builder.appendWhereEscapeString(table[1]);
            }
            return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            String[] table = table(uri);
            // A file can be opened only for a single row, so both the table and the id are needed.
            if (table[0] == null || table[1] == null) {
                throw new FileNotFoundException(uri.toString());
            }
            // The cursor is closed by try-with-resources; when there is no such row, null goes to
            // open, which throws FileNotFoundException.
            try (Cursor cursor = db.query(table[0], new String[] {"_data"}, "_id=?", new String[] {table[1]}, null, null, null)) {
                return open(cursor.moveToFirst() ? new File(cursor.getString(0)) : null);
            }
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
