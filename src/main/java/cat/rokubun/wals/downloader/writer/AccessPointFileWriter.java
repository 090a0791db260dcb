/*
 * Writes access point estimates to a CSV file. The file is named from the current time and placed
 * in the default app folder. createFile opens the file and writes the header line. Each
 * appendAccessPoint then formats one row and flushes it, so rows reach the file as they arrive.
 * cleanUp flushes and closes the stream.
 */
package cat.rokubun.wals.downloader.writer;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import cat.rokubun.wals.uploader.file.logger.WalsPath;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes access points as CSV rows to a timestamped file. createFile must run before
 * appendAccessPoint or cleanUp, because both use currentFileWriter, which is null until then and
 * after a file that could not be opened.
 */
public class AccessPointFileWriter {
    /**
     * The column order must match the argument order of the format string in appendAccessPoint.
     */
    private static final String HEADER = "bssid,longitude_deg,latitude_deg,altitude_m,position_error_m,bias_m,bias_error_m";
    private static final String FILE_PREFIX = "wap";
    private final Context context;
    private final Object mFileLock = new Object();
    private BufferedWriter mFileWriter;
    private String absoluteFilePath;
    private File baseDirectory;
    private BufferedWriter currentFileWriter;

    public AccessPointFileWriter(final Context context) {
        this.context = context;
        this.baseDirectory = WalsPath.getDefaultAppFolder();
    }

    public String getAbsoluteFilePath(){
        return absoluteFilePath;
    }

    public void setAbsoluteFilePath(String absoluteFilePath){
       this.absoluteFilePath = absoluteFilePath;
    }

    /**
     * Each call starts a new file, and createFileWriter first closes the previous writer.
     * absoluteFilePath is updated even when the new file cannot be opened.
     */
    public String createFile() {
        File currentFile = createFile(baseDirectory);
        absoluteFilePath = currentFile.getAbsolutePath();
        mFileWriter = createFileWriter(absoluteFilePath);
        return absoluteFilePath;
    }

    private File createFile(File baseDirectory) {

        // Names have one-second resolution, and Locale.ENGLISH keeps the digits ASCII. Two calls
        // within the same second get the same name, and the second opening truncates that file.
        SimpleDateFormat formatter = new SimpleDateFormat("yyy_MM_dd_HH_mm_ss", Locale.ENGLISH);
        Date now = new Date();
        String fileName = String.format(Locale.ENGLISH, "%s_%s.csv", FILE_PREFIX, formatter.format(now));

        return new File(baseDirectory, fileName);
    }

    private File createFolder() {

        synchronized (mFileLock) {
            String state = Environment.getExternalStorageState();
            baseDirectory = new File(context.getExternalFilesDir(null), "aps");
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                if (!baseDirectory.exists()) {
                    boolean success = baseDirectory.mkdirs();
                    if (success) {
                        Log.d("Success : ", "Directory created successfully");
                    } else {
                        Log.e("Error: : ", "Couldn’t created successfully");
                    }
                }
            } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                Log.e("Error: ", "Cannot write to external storage.");
            } else {
                Log.e("Error: ", "Cannot read external storage.");
            }
            return baseDirectory;
        }
    }

    /**
     * Returns null when the file cannot be opened. If only the header write fails, the error is
     * logged and the writer is still returned.
     */
    private BufferedWriter createFileWriter(String filePath) {
        try {
            if (currentFileWriter != null) {
                currentFileWriter.close();
            }
            // FileWriter without an append flag truncates any existing file at this path.
            currentFileWriter = new BufferedWriter(new FileWriter(filePath));
        } catch (IOException e) {
            Log.e("ERROR :", "Could not open file: " + filePath, e);
            currentFileWriter = null;
            return null;
        }
        try {
            currentFileWriter.write(HEADER);
            currentFileWriter.newLine();
        } catch (IOException e) {
            Log.e("Error: ", "Count not initialize file: " + filePath , e);
        }
        return currentFileWriter;
    }

    public void appendAccessPoint(AccessPoint ap) throws IOException {
        // Locale.ENGLISH makes %f use '.' as the decimal separator, so commas only split columns.
        // Each number gets six decimals; a longitude of 2.1 is written as 2.100000.
        String apString = String.format(Locale.ENGLISH, "%s,%f,%f,%f,%f,%f,%f", ap.getBssid(), ap.getCoordinates().getLongitude(), ap.getCoordinates().getLatitude(),
                ap.getCoordinates().getHeight(), ap.getError(), ap.getHwBias(), ap.getHwBiasError());
        Log.d("Writting:", ap.getBssid());
        currentFileWriter.write(apString);
        currentFileWriter.newLine();
        // Flushing after every row means a crash loses at most the row being written.
        currentFileWriter.flush();
    }

    /**
     * After this close, further appendAccessPoint calls throw IOException from the closed stream
     * until createFile opens a new one.
     */
    public void cleanUp() throws IOException {
        Log.d("Close:", "Close Stream");
        currentFileWriter.flush();
        currentFileWriter.close();
    }

}
