package com.renvolio.classcourse.teacher;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Media the device holds, as the system's media store lists them: the audio and video files, each
 * with its name and path; a Uri ending in a number is the video at that index.
 */
public class DeviceMedia extends ContentProvider {
    static final List<File> audio = new ArrayList<>();
    static final List<File> video = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // Only name and path columns are returned. Projection, selection and sort are ignored.
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA});
        String last = uri.getLastPathSegment();
        // A Uri ending in "/3" returns only video.get(3), and an index past the list throws.
        // Otherwise, any Uri containing "audio" lists all audio, and every other Uri lists all
        // video.
        List<File> files = last.matches("\\d+") ? Collections.singletonList(video.get(Integer.parseInt(last)))
                : uri.toString().contains("audio") ? audio : video;
        for (File file : files) {
            cursor.addRow(new Object[]{file.getName(), file.getPath()});
        }
        return cursor;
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
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
