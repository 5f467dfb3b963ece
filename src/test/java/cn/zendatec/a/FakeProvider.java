/*
 * Serves as a ContentProvider in tests, keeping rows in memory. Each table is a TreeMap from id to
 * row values, so queries return rows in id order. Insert, query, update and delete pick the table
 * from the URI's first path segment. Update and delete find their row by the id at the end of the
 * URI.
 */
package cn.zendatec.a;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stands in for a device's own content provider (the calendar, the media store): rows kept per
 * table, the table being the URI's first path segment; selections are not applied.
 */
public class FakeProvider extends ContentProvider {
    final Map<String, TreeMap<Long, ContentValues>> tables = new HashMap<>();
    /**
     * A single counter is shared across all tables, so ids start at 1 and are never reused, even
     * after a delete.
     */
    private long ids;

    /**
     * Creates an empty table the first time a segment is used, so a query on an unknown table
     * returns no rows.
     */
    TreeMap<Long, ContentValues> table(Uri uri) {
        return tables.computeIfAbsent(uri.getPathSegments().get(0), k -> new TreeMap<>());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Stores a copy of the values, so later changes to the caller's ContentValues do not alter
        // the stored row.
        table(uri).put(++ids, new ContentValues(values));
        return ContentUris.withAppendedId(uri, ids);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A null projection yields only the _id column. _id comes from the map key, and every
        // other column is read from the row, null when it is absent.
        String[] columns = projection == null ? new String[]{"_id"} : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map.Entry<Long, ContentValues> row : table(uri).entrySet()) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = "_id".equals(columns[i]) ? row.getKey() : row.getValue().get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Answers 1 when a row with the URI's trailing id existed, else 0; the selection arguments
        // are ignored.
        return table(uri).remove(ContentUris.parseId(uri)) == null ? 0 : 1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = table(uri).get(ContentUris.parseId(uri));
        if (row == null) {
            return 0;
        }
        // Merges the new values into the stored row, overwriting keys that are already there and
        // keeping the rest.
        row.putAll(values);
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
