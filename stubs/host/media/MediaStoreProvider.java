// Stand-in for the device's media store (the "media" content provider), which Robolectric does not
// have. The host registers it: Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
// Every query is answered from the files really on external storage at that moment.
package host.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Answers content://media/external/{images,audio,video}/media[/id]. For each query it scans
 * external storage recursively (folders holding ".nomedia" are skipped), puts one row per file of
 * that kind into a fresh in-memory SQLite table, and runs the caller's projection, selection,
 * arguments and sort order on it. An _id stays the same for a path while the process lives.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final Map<String, String> IMAGE_TYPES = types("jpg image/jpeg", "jpeg image/jpeg",
            "png image/png", "gif image/gif", "bmp image/bmp", "webp image/webp", "heic image/heic");
    private static final Map<String, String> AUDIO_TYPES = types("mp3 audio/mpeg", "m4a audio/mp4",
            "aac audio/aac", "wav audio/x-wav", "ogg audio/ogg", "flac audio/flac", "amr audio/amr");
    private static final Map<String, String> VIDEO_TYPES = types("mp4 video/mp4", "3gp video/3gpp",
            "mkv video/x-matroska", "webm video/webm", "mov video/quicktime", "avi video/avi");

    private static final String[] COLUMNS = {
            MediaStore.MediaColumns._ID + " INTEGER", MediaStore.MediaColumns.DATA + " TEXT",
            MediaStore.MediaColumns.DISPLAY_NAME + " TEXT", MediaStore.MediaColumns.TITLE + " TEXT",
            MediaStore.MediaColumns.SIZE + " INTEGER", MediaStore.MediaColumns.MIME_TYPE + " TEXT",
            MediaStore.MediaColumns.DATE_ADDED + " INTEGER", MediaStore.MediaColumns.DATE_MODIFIED + " INTEGER",
            MediaStore.MediaColumns.DATE_TAKEN + " INTEGER", MediaStore.MediaColumns.BUCKET_ID + " INTEGER",
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME + " TEXT", MediaStore.MediaColumns.DURATION + " INTEGER",
            MediaStore.Audio.AudioColumns.ALBUM + " TEXT", MediaStore.Audio.AudioColumns.ALBUM_ID + " INTEGER",
            MediaStore.MediaColumns.WIDTH + " INTEGER", MediaStore.MediaColumns.HEIGHT + " INTEGER"};

    /** path -> _id, handed out in the order paths are first seen. */
    private static final Map<String, Long> IDS = new HashMap<>();

    private static Map<String, String> types(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (String pair : pairs) {
            String[] parts = pair.split(" ");
            map.put(parts[0], parts[1]);
        }
        return map;
    }

    private static synchronized long idOf(String path) {
        Long id = IDS.get(path);
        if (id == null) {
            id = (long) IDS.size() + 1;
            IDS.put(path, id);
        }
        return id;
    }

    /** The file types of the collection the Uri names ("images", "audio" or "video"), or null. */
    private static Map<String, String> typesOf(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String kind = segments.size() > 1 ? segments.get(1) : "";
        return "images".equals(kind) ? IMAGE_TYPES : "audio".equals(kind) ? AUDIO_TYPES
                : "video".equals(kind) ? VIDEO_TYPES : null;
    }

    /** content://media/external/images/media/5 names one row; .../media names the collection. */
    private static boolean isItem(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() > 3 && TextUtils.isDigitsOnly(segments.get(3));
    }

    private static String extension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static void scan(File dir, Map<String, String> types, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null || new File(dir, ".nomedia").exists()) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file, types, out);
            } else if (types.containsKey(extension(file))) {
                out.add(file);
            }
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Map<String, String> types = typesOf(uri);
        if (types == null) {
            return null;
        }
        if (isItem(uri)) {
            selection = MediaStore.MediaColumns._ID + " = ?"
                    + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
            List<String> args = new ArrayList<>();
            args.add(String.valueOf(ContentUris.parseId(uri)));
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
            selectionArgs = args.toArray(new String[0]);
        }
        List<String> wanted = projection == null ? null : Arrays.asList(projection);
        // The device's media store keeps width and height for every row, but here they are read
        // only when the projection is null or names one of them, so a selection or sort order on
        // width or height under any other projection sees null.
        boolean withSize = wanted == null || wanted.contains(MediaStore.MediaColumns.WIDTH)
                || wanted.contains(MediaStore.MediaColumns.HEIGHT);
        List<File> files = new ArrayList<>();
        scan(Environment.getExternalStorageDirectory(), types, files);

        SQLiteDatabase db = SQLiteDatabase.create(null);
        try {
            db.execSQL("CREATE TABLE media (" + TextUtils.join(", ", COLUMNS) + ")");
            for (File file : files) {
                db.insert("media", null, row(file, types, withSize));
            }
            Cursor result = db.query("media", projection, selection, selectionArgs, null, null, sortOrder);
            MatrixCursor copy = new MatrixCursor(result.getColumnNames(), result.getCount());
            while (result.moveToNext()) {
                Object[] values = new Object[result.getColumnCount()];
                for (int i = 0; i < values.length; i++) {
                    int type = result.getType(i);
                    values[i] = type == Cursor.FIELD_TYPE_INTEGER ? (Object) result.getLong(i)
                            : type == Cursor.FIELD_TYPE_FLOAT ? (Object) result.getDouble(i)
                            : type == Cursor.FIELD_TYPE_NULL ? null : result.getString(i);
                }
                copy.addRow(values);
            }
            result.close();
            return copy;
        } finally {
            db.close();
        }
    }

    private ContentValues row(File file, Map<String, String> types, boolean withSize) {
        File parent = file.getParentFile();
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mime = types.get(extension(file));
        long bucketId = parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode();

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns._ID, idOf(file.getAbsolutePath()));
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.TITLE, dot > 0 ? name.substring(0, dot) : name);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.MediaColumns.DATE_ADDED, file.lastModified() / 1000);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        // DATE_TAKEN is always the file's modification time in milliseconds, where the device's
        // media store takes it from the file's own metadata when it has any.
        values.put(MediaStore.MediaColumns.DATE_TAKEN, file.lastModified());
        values.put(MediaStore.MediaColumns.BUCKET_ID, bucketId);
        values.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, parent.getName());
        // The album is always the parent folder's name and its id the bucket id, where the
        // device's media store reads the album from the audio file's tags.
        values.put(MediaStore.Audio.AudioColumns.ALBUM, parent.getName());
        values.put(MediaStore.Audio.AudioColumns.ALBUM_ID, bucketId);
        if (types != IMAGE_TYPES) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getAbsolutePath());
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                values.put(MediaStore.MediaColumns.DURATION, duration == null ? 0 : Long.parseLong(duration));
                if (withSize && types == VIDEO_TYPES) {
                    values.put(MediaStore.MediaColumns.WIDTH, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    values.put(MediaStore.MediaColumns.HEIGHT, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                }
            } catch (RuntimeException e) {
                values.put(MediaStore.MediaColumns.DURATION, 0);
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        } else if (withSize) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
            values.put(MediaStore.MediaColumns.WIDTH, bounds.outWidth);
            values.put(MediaStore.MediaColumns.HEIGHT, bounds.outHeight);
        }
        return values;
    }

    /**
     * Registers the path given as _data and returns its row's Uri; the row is listed once the file
     * is on storage.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String path = values == null ? null : values.getAsString(MediaStore.MediaColumns.DATA);
        if (typesOf(uri) == null || path == null) {
            return null;
        }
        return ContentUris.withAppendedId(uri, idOf(new File(path).getAbsolutePath()));
    }

    /** The file's MIME type for one row, the collection's type otherwise. */
    @Override
    public String getType(Uri uri) {
        Map<String, String> types = typesOf(uri);
        if (types == null) {
            return null;
        }
        if (!isItem(uri)) {
            return "vnd.android.cursor.dir/" + uri.getPathSegments().get(1);
        }
        String path = pathOf(uri);
        return path == null ? null : types.get(extension(new File(path)));
    }

    /** Opens the file of one row. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = isItem(uri) ? pathOf(uri) : null;
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * A video row opened as an image gives its thumbnail, made from the file with ThumbnailUtils
     * as the device's media store does; other opens go as ContentProvider does.
     */
    @Override
    public android.content.res.AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter,
            android.os.Bundle opts) throws FileNotFoundException {
        boolean thumbnail = typesOf(uri) == VIDEO_TYPES && isItem(uri) && mimeTypeFilter.startsWith("image/");
        String path = thumbnail ? pathOf(uri) : null;
        if (path == null) {
            return super.openTypedAssetFile(uri, mimeTypeFilter, opts);
        }
        android.graphics.Point size = opts == null ? null
                : (android.graphics.Point) opts.getParcelable(android.content.ContentResolver.EXTRA_SIZE);
        try {
            android.graphics.Bitmap frame = android.media.ThumbnailUtils.createVideoThumbnail(new File(path),
                    size == null ? new android.util.Size(512, 384) : new android.util.Size(size.x, size.y), null);
            File file = new File(getContext().getCacheDir(), "thumbnail-" + ContentUris.parseId(uri) + ".jpg");
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
                frame.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
            }
            return new android.content.res.AssetFileDescriptor(
                    ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0,
                    android.content.res.AssetFileDescriptor.UNKNOWN_LENGTH);
        } catch (java.io.IOException e) {
            throw new FileNotFoundException(path + ": " + e.getMessage());
        }
    }

    private String pathOf(Uri uri) {
        Cursor cursor = query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** Rows follow the files on storage, so there is nothing to delete here. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The device's media store removes the matching rows and their files and returns how many
        // went; here nothing is removed and the count is always 0.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The device's media store writes the given values into the matching rows; here the values
        // are ignored and 0 rows are reported changed.
        return 0;
    }
}
