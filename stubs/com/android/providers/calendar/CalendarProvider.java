// Stand-in for the device's calendar provider (authority com.android.calendar), which is a part of
// the device and not of the app: it holds events in memory, answers a query of the events with all
// of them, inserts, and deletes events/<id>.
package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class CalendarProvider extends ContentProvider {
    private static final String[] COLUMNS = {"_id", "title", "description", "dtstart", "dtend", "eventLocation", "rrule"};
    private final List<ContentValues> events = new ArrayList<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Projection, selection and order are ignored: every event comes back, unlike the device
        // provider, which filters by them.
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (ContentValues event : events) {
            Object[] row = new Object[COLUMNS.length];
            for (int i = 0; i < COLUMNS.length; i++) {
                row[i] = event.get(COLUMNS[i]);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues event = new ContentValues(values);
        event.put("_id", nextId++);
        events.add(event);
        return ContentUris.withAppendedId(uri, event.getAsLong("_id"));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        long id = ContentUris.parseId(uri);
        int before = events.size();
        events.removeIf(event -> event.getAsLong("_id") == id);
        return before - events.size();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
