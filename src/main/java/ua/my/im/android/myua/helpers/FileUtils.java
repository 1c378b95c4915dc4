package ua.my.im.android.myua.helpers;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * File names and folders for pictures saved or taken by the app.
 */
public class FileUtils {

    /**
     * Public pictures folder of the app. Ends with "/", so a file name can be appended directly.
     */
    public static final String EXTERNAL_PICTURE_RADIUS_FOLDER =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/MyUa/";

    private static final List<String> IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");

    /**
     * Extension of the last path segment without the dot, e.g. "png" for "/a/b.png?x=1"; "" when
     * there is none.
     */
    public static String getFileExtensionFromUrl(String url) {
        if (url == null) return "";
        int query = url.indexOf('?');
        if (query >= 0) url = url.substring(0, query);
        String name = url.substring(url.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    public static boolean isExtNormal(String ext) {
        return ext != null && IMAGE_EXTENSIONS.contains(ext.toLowerCase());
    }

    /**
     * Path of a new camera picture in the app's pictures folder, which is created if needed.
     */
    public static String buildPhotoPath() throws IOException {
        File dir = new File(EXTERNAL_PICTURE_RADIUS_FOLDER);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        return EXTERNAL_PICTURE_RADIUS_FOLDER + "IMG_" + System.currentTimeMillis() + ".jpg";
    }
}
