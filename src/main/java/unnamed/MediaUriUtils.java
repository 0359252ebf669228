package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class MediaUriUtils {
    /**
     * A file's content URI in the media store (images or videos), found by its absolute path;
     * null when the media store holds no entry for it.
     */
    public static Uri getContentUri(Context context, File file, boolean isImage) {
        Uri collection = isImage ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(collection, new String[] { MediaStore.MediaColumns._ID },
                MediaStore.MediaColumns.DATA + "=?", new String[] { file.getAbsolutePath() }, null);
        if (cursor == null) {
            return null;
        }
        Uri uri = null;
        if (cursor.moveToFirst()) {
            uri = ContentUris.withAppendedId(collection, cursor.getLong(0));
        }
        cursor.close();
        return uri;
    }
}
