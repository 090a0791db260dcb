package cat.rokubun.wals.uploader.file.logger;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The comment lines written at the top of every log file: the app's version and the device.
 */
public class FileHeader {

    protected String fileHeader;

    public FileHeader(Context context) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "unknown";
        }
        fileHeader = "# App: " + context.getPackageName() + " " + version + "\n"
                + "# Device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + "\n";
    }
}
