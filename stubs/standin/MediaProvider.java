/*
 * Keeps scanned paths in a list whose position plus one is each item's id; every lookup maps a Uri
 * back through that list.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's media provider (authority "media"), which Robolectric lacks. A
 * scan_file call gives the file a content Uri of its own, content://media/external/images/media/N;
 * a query on that Uri answers with the file's path in the DATA column, and opening it reads the
 * file behind it.
 */
public class MediaProvider extends ContentProvider {
    private final List<String> paths = new ArrayList<>();

    public static MediaProvider register() {
        return Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        if (!MediaStore.SCAN_FILE_CALL.equals(method)) {
            return super.call(method, arg, extras);
        }
        if (!paths.contains(arg)) {
            paths.add(arg);
        }
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths.indexOf(arg) + 1));
        return out;
    }

    private synchronized File file(Uri uri) throws FileNotFoundException {
        try {
            return new File(paths.get((int) ContentUris.parseId(uri) - 1));
        } catch (RuntimeException e) {
            throw new FileNotFoundException("No media item " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Projection, selection and sort order are ignored and only DATA comes back, whereas the
        // platform provider honours them.
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        try {
            cursor.addRow(new Object[]{file(uri).getPath()});
        } catch (FileNotFoundException e) {
            // an unknown item has no row
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        try {
            return URLConnection.guessContentTypeFromName(file(uri).getName());
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
