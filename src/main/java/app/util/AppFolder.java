package app.util;

import android.content.Context;

import java.io.File;

/**
 * The app's folder for photos taken with the camera and files to upload: "images" under the
 * app's private files, made when the dashboard starts.
 */
public class AppFolder {
    private static File folder;

    public static void createAppFolder(Context context) {
        File dir = new File(context.getFilesDir(), "images");
        if (!dir.exists()) dir.mkdirs();
        folder = dir;
    }

    /** The folder made by createAppFolder; it is made again if it was removed since. */
    public static File getAppFolder() {
        if (folder != null && !folder.exists()) folder.mkdirs();
        return folder;
    }
}
