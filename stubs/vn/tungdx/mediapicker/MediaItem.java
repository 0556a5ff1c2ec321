/*
 * Replacement for the media picker library's picked item. Types: 1 photo, 2 video, 4 GIF (3 is
 * PublishActivity's own add tile).
 */
package vn.tungdx.mediapicker;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.Serializable;

public class MediaItem implements Serializable {

    private final int type;
    private final String uri;

    public MediaItem(int type, Uri uri) {
        this.type = type;
        this.uri = uri == null ? null : uri.toString();
    }

    public int getType() {
        return type;
    }

    public Uri getUriOrigin() {
        return uri == null ? null : Uri.parse(uri);
    }

    public Uri getUriCropped() {
        return null;
    }

    /**
     * The picked file's path: a file uri's own path, or the path the media store gives.
     */
    public String getPathOrigin(Context context) {
        Uri origin = getUriOrigin();
        if (origin == null || "file".equals(origin.getScheme())) {
            return origin == null ? null : origin.getPath();
        }
        Cursor cursor = context.getContentResolver().query(origin, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
