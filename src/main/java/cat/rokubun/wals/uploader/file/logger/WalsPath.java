package cat.rokubun.wals.uploader.file.logger;

import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * Folders of the library on external storage. Every getter makes its folder when it is missing.
 * The "temp" and "wals" folders are siblings, so a log file moves from one to the other by
 * replacing the folder name in its path.
 */
public class WalsPath {
    private static final String TAG = "WALS WalsPath";
    private static final String APP_FOLDER = "WALS";

    public static File getDefaultAppFolder() {
        return makeFolder(new File(Environment.getExternalStorageDirectory(), APP_FOLDER));
    }

    public static File getWalsFolder(String name) {
        return makeFolder(new File(getDefaultAppFolder(), name));
    }

    private static File makeFolder(File folder) {
        if (!folder.exists() && !folder.mkdirs()) {
            Log.e(TAG, "Could not create " + folder.getAbsolutePath());
        }
        return folder;
    }
}
