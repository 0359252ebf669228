package unnamed;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Lists the album's files. Capture names start with their date and time, so sorting by name puts
 * the newest first.
 */
public class FileListUtils {

    /** Capture names: the digits MediaGridAdapter.formatDateFromName reads the date and time from. */
    public static final SimpleDateFormat fileTimeFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH);

    /**
     * Non-empty jpg, jpeg and png files in dir, the ones ActFTypeSel counts as pictures. A missing
     * folder gives an empty list.
     */
    public static List<String> listPictures(String dir) {
        return listFiles(dir, "jpg", "jpeg", "png");
    }

    /**
     * Non-empty mov, mp4 and avi files in dir, the ones ActFTypeSel counts as videos. Their .pic
     * thumbnails are not listed.
     */
    public static List<String> listVideos(String dir) {
        return listFiles(dir, "mov", "mp4", "avi");
    }

    private static List<String> listFiles(String dir, String... types) {
        List<String> paths = new ArrayList<>();
        File[] files = (dir == null ? null : new File(dir).listFiles());
        if (files == null) {
            return paths;
        }
        for (File file : files) {
            if (file.isFile() && file.length() > 0 && DeviceViewUtils.isLastSegmentAnyOf(file.getName(), types)) {
                paths.add(file.getAbsolutePath());
            }
        }
        // newest first
        Collections.sort(paths, Collections.reverseOrder());
        return paths;
    }

    /**
     * A video's thumbnail kept as a JPEG in the pictures folder, named prefix + the video's name
     * (with or without the video's extension) + .jpg/.jpeg/.png, becomes that video's ".pic"
     * beside it in the videos folder, so it leaves the picture album. A JPEG whose video is
     * missing is left where it is; one whose video already has a .pic is deleted. Returns how
     * many were moved or deleted.
     */
    public static int convertVideoJpeg(String picDir, String vidDir, String prefix) {
        int count = 0;
        File[] files = (picDir == null || vidDir == null ? null : new File(picDir).listFiles());
        if (files == null) {
            return count;
        }
        for (File file : files) {
            String name = file.getName();
            if (!file.isFile() || !name.startsWith(prefix) || !DeviceViewUtils.isLastSegmentAnyOf(name, "jpg", "jpeg", "png")) {
                continue;
            }
            String base = name.substring(prefix.length(), name.lastIndexOf('.'));
            File video = null;
            for (String candidate : new String[]{base, base + ".mp4", base + ".mov", base + ".avi"}) {
                File f = new File(vidDir, candidate);
                if (f.isFile() && DeviceViewUtils.isLastSegmentAnyOf(candidate, "mp4", "mov", "avi")) {
                    video = f;
                    break;
                }
            }
            if (video == null) {
                continue;
            }
            File pic = new File(video.getAbsolutePath() + ".pic");
            if (pic.exists() ? file.delete() : file.renameTo(pic)) {
                count++;
            }
        }
        return count;
    }
}
