package unnamed;

import java.io.File;

public class PathValidator {

    /**
     * True when the path names an existing, readable file; directories and missing files are not
     * valid.
     */
    public static boolean isPathValid(String path) {
        if (path == null || path.equals("")) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.canRead();
    }
}
