/*
 * Host stand-in: the phone's media store, which Robolectric lacks. It serves the WAV files of one
 * folder as MediaStore.Audio.Media rows (_id, title, _data, duration, album_id, artist, is_music)
 * and the folder's cover.png or cover.jpg as its album's album_art. The rows live in an in-memory
 * SQLite table, so the app's own projection, selection and sort order are answered as the phone's
 * store answers them.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class MediaStoreProvider extends ContentProvider {
    private static final int MEDIA = 1, MEDIA_ID = 2, ALBUM_ID = 3;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "external/audio/media", MEDIA);
        MATCHER.addURI("media", "external/audio/media/#", MEDIA_ID);
        MATCHER.addURI("media", "external/audio/albums/#", ALBUM_ID);
    }

    /** The folder served; null serves an empty library. Set before the provider is created. */
    static File folder;
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, _data TEXT, duration INTEGER,"
                + " album_id INTEGER, artist TEXT, is_music INTEGER)");
        db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album_art TEXT)");
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null) {
            return true;
        }
        Arrays.sort(files);
        int id = 0;
        for (File f : files) {
            String name = f.getName();
            if (name.equals("cover.png") || name.equals("cover.jpg")) {
                db.execSQL("INSERT INTO albums VALUES (1, ?)", new Object[]{f.getPath()});
            }
            if (!name.toLowerCase().endsWith(".wav")) {
                continue;
            }
            String base = name.substring(0, name.length() - 4);
            int dash = base.indexOf(" - ");
            String artist = dash < 0 ? null : base.substring(0, dash);
            // Artist and title come from the file name rather than from tags as on the phone, e.g.
            // "Band - Song.wav" gives artist "Band" and title "Song", while "Song.wav" gives a
            // null artist.
            String title = dash < 0 ? base : base.substring(dash + 3);
            db.execSQL("INSERT INTO audio VALUES (?, ?, ?, ?, 1, ?, 1)",
                    new Object[]{++id, title, f.getPath(), durationOf(f), artist});
        }
        return true;
    }

    /** The play time of a PCM WAV file in ms: its data chunk's size over its byte rate. */
    static int durationOf(File wav) {
        try (RandomAccessFile in = new RandomAccessFile(wav, "r")) {
            in.seek(28);
            long byteRate = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
            long pos = 12;
            while (pos + 8 <= in.length()) {
                in.seek(pos);
                byte[] id = new byte[4];
                in.readFully(id);
                long size = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                if (new String(id, "US-ASCII").equals("data")) {
                    return byteRate == 0 ? 0 : (int) (size * 1000 / byteRate);
                }
                pos += 8 + size + (size & 1);
            }
        } catch (IOException e) {
            return 0;
        }
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (MATCHER.match(uri)) {
            case MEDIA:
                return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
            case MEDIA_ID:
                return db.query("audio", projection, where(selection), args(selectionArgs, uri), null, null, sortOrder);
            case ALBUM_ID:
                return db.query("albums", projection, where(selection), args(selectionArgs, uri), null, null, sortOrder);
            default:
                return null;
        }
    }

    private static String where(String selection) {
        return selection == null ? "_id = ?" : "(" + selection + ") AND _id = ?";
    }

    private static String[] args(String[] selectionArgs, Uri uri) {
        String[] a = selectionArgs == null ? new String[0] : selectionArgs;
        a = Arrays.copyOf(a, a.length + 1);
        a[a.length - 1] = uri.getLastPathSegment();
        return a;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI answers audio/wav, where the phone's store gives cursor types such as
        // vnd.android.cursor.dir/audio for the collection.
        return "audio/wav";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes always throw here, while the phone's store accepts inserts, updates and deletes
        // from callers with the needed permission.
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }
}
