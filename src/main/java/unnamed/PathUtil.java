package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps what it captures. The live screen saves into these folders and the album
 * reads from the same ones.
 */
public class PathUtil {

    /**
     * The folder for one kind of capture, e.g. Environment.DIRECTORY_PICTURES or DIRECTORY_MOVIES:
     * the app's own external files folder of that name, or the same name under the internal files
     * folder when no external storage is available. The folder itself may not exist yet.
     */
    public static String getDirectory(Context ctx, String name) {
        File dir = ctx.getExternalFilesDir(name);
        if (dir == null) {
            dir = new File(ctx.getFilesDir(), name);
        }
        return dir.getAbsolutePath();
    }

    /**
     * Creates the folder and any missing parents. Returns whether the folder exists afterwards.
     */
    public static boolean ensureDirectory(String dir) {
        if (dir == null || dir.equals("")) {
            return false;
        }
        File file = new File(dir);
        if (!file.isDirectory()) {
            file.mkdirs();
        }
        return file.isDirectory();
    }

    /**
     * Deletes one file. The app's folders are its own, so no media store entry goes with it.
     * Returns false for an empty path or a file that could not be deleted.
     */
    public static boolean deletePath(Context ctx, String path) {
        if (path == null || path.equals("")) {
            return false;
        }
        return new File(path).delete();
    }
}
