/*
 * Queries the MediaStore for videos or images in pages of 40, newest first. Each row becomes a
 * LocalMediaInfo, and a second query per row finds its thumbnail path. queryVideos and queryImages
 * each supply a CursorMapper. queryMedia turns that mapper into an Observable that runs the query
 * on subscription, maps and logs every row, and closes the cursor. No scheduler is set here, so
 * the work runs on the subscribing thread unless the caller adds one. scanMediaFile asks the
 * system media scanner to index a single file.
 */
package com.welvitix.android.lib.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;

import com.welvitix.android.module.community.pojo.LocalMediaInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Function;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaQuery {

    public static Observable<List<LocalMediaInfo>> queryVideos(Context context, int page){
        final String[] videoProjection = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.MIME_TYPE
        };
        final String[] thumbProjection = {
                MediaStore.Video.Thumbnails.DATA,
                MediaStore.Video.Thumbnails.VIDEO_ID
        };
        // The limit and offset travel in the sort-order string, so page 0 asks for rows 1 to 40,
        // and page 2 gives offset 80 and asks for rows 81 to 120.
        final String sortOrder = MediaStore.Video.Media.DATE_TAKEN + " DESC " + "limit 40 " +
                "offset " + page * 40;
        ContentResolver contentResolver = context.getContentResolver();
        // The projections, sort order and resolver are captured by the mapper, whose query runs
        // later, when the Observable is subscribed.
        return queryMedia(new CursorMapper<LocalMediaInfo>(){
            @Override
            public android.database.Cursor query() {
                return contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        videoProjection, null, null, sortOrder);
            }

            @Override
            public LocalMediaInfo mapRow(android.database.Cursor cursor) {

                LocalMediaInfo mediaInfo = new LocalMediaInfo(1);
                // Columns are looked up by name with getColumnIndexOrThrow, so a projection
                // missing one of them makes mapping throw.
                mediaInfo.id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                mediaInfo.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                mediaInfo.name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                mediaInfo.createTime = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN));
                mediaInfo.mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                // One extra thumbnail query runs per row, matched on this video's id; when no
                // thumbnail row exists, thumbPath is left unset.
                String selection = MediaStore.Video.Thumbnails.VIDEO_ID + "=?";
                String[] selectionArgs = new String[] { String.valueOf(mediaInfo.id) };
                Cursor thumbCursor = contentResolver.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                        thumbProjection, selection, selectionArgs, null);
                try {
                    if (thumbCursor.moveToFirst()) {
                        mediaInfo.thumbPath = thumbCursor.getString(thumbCursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
                    }
                } finally {
                    // The thumbnail cursor is closed even if reading it throws, so a page of 40
                    // rows does not leave 40 cursors open.
                    thumbCursor.close();
                }
                return mediaInfo;
            }
        });
    }

    public static Observable<List<LocalMediaInfo>> queryImages(Context context,int page){

        ContentResolver contentResolver = context.getContentResolver();
        final String[] imageProjection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN
        };
        final String[] thumbProjection = {
                MediaStore.Images.Thumbnails.DATA,
                MediaStore.Images.Thumbnails.IMAGE_ID
        };
        // Same paging rule as queryVideos: 40 rows per page, offset page times 40.
        final String sortOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC " + "limit 40 " +
                "offset " + page * 40;
        return queryMedia(new CursorMapper<LocalMediaInfo>(){
            @Override
            public android.database.Cursor query() {
                return contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        imageProjection, null, null, sortOrder);
            }

           @Override
            public LocalMediaInfo mapRow(Cursor cursor) {
                // Mirrors the video mapper but reads no MIME type column and matches the thumbnail
                // on the image id.
                LocalMediaInfo mediaInfo = new LocalMediaInfo(2);
                mediaInfo.id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                mediaInfo.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                mediaInfo.name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                mediaInfo.createTime = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
                String selection = MediaStore.Images.Thumbnails.IMAGE_ID + "=?";
                String[] selectionArgs = new String[] { String.valueOf(mediaInfo.id) };
                Cursor thumbCursor = contentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                        thumbProjection, selection, selectionArgs, null);
                try {
                    if (thumbCursor.moveToFirst()) {
                        mediaInfo.thumbPath = thumbCursor.getString(thumbCursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA));
                    }
                } finally {
                    thumbCursor.close();
                }
                return mediaInfo;
            }
        });
    }


    /**
     * Builds a cold Observable: nothing is queried until subscription, and each subscription runs
     * mapper.query again and receives its own list.
     */
    public static <T> Observable<List<T>> queryMedia(@NonNull CursorMapper<T> mapper) {
        return Observable.create(new ObservableOnSubscribe<Cursor>() {
            @Override
            public void subscribe(ObservableEmitter<Cursor> e) throws Exception {
                e.onNext(mapper.query());
                e.onComplete();
            }
        }).map(new Function<Cursor, List<T>>() {
            @Override
            public List<T> apply(Cursor cursor) throws Exception {
                List<T> medias = new ArrayList<>();
                if (cursor != null) {
                    try {
                        // moveToNext starts before the first row, so the loop visits each row
                        // once; mapping and logging both read the current row before the cursor
                        // advances.
                        while (cursor.moveToNext()) {
                            medias.add(mapper.mapRow(cursor));
                            logCursor(cursor);
                        }
                    } finally {
                        // The cursor is closed even if mapRow throws, and the exception then
                        // reaches the subscriber as an error through the map operator.
                        cursor.close();
                    }
                }
                return medias;
            }
        });
    }

    /**
     * dumps the cursor
     */
    private static void logCursor(Cursor cursor) {
        // Writes every column of the current row as name=value pairs, e.g.
        // "_id=17,_display_name=a.mp4,", followed by a newline.
        StringBuilder sb = new StringBuilder();
        int columnCount = cursor.getColumnCount();
        for (int i = 0; i < columnCount; ++i) {
            sb.append(cursor.getColumnName(i))
                    .append("=")
                    .append(cursor.getString(i))
                    .append(",");
        }
        EasyFragmentLogger.logDetail(sb.append("\n").toString());
    }

    public static void scanMediaFile(Context context, String filePath){
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The path is wrapped in a file Uri for the media scanner broadcast, after which the file
        // can show up in later MediaStore queries.
        scanIntent.setData(Uri.fromFile(new File(filePath)));
        context.sendBroadcast(scanIntent);
    }

    /**
     * Keeps queryMedia generic. query supplies the cursor, which queryMedia then owns and closes.
     * mapRow turns the current row into one item and must not move the cursor.
     */
    public interface CursorMapper<T> {
        Cursor query();
        T mapRow(Cursor cursor);
    }
}
