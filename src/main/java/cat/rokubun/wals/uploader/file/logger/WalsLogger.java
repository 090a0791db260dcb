/*
 * Records GNSS, Wi-Fi and location lines from listeners into a timestamped text file in a
 * temporary folder, and on each rotation moves the finished file into the wals folder and zips it
 * there. getInstance keeps a single logger per process. Starting creates the file, writes the
 * inherited header and registers the listeners, whose callbacks append lines under mFileLock.
 * Stopping flushes, unregisters, closes, moves the file and sweeps the temporary folder for files
 * left behind. isLogging becomes true only after the header is written, and start and stop check
 * it so each runs once per cycle.
 */
package cat.rokubun.wals.uploader.file.logger;

import android.content.Context;
import android.util.Log;

import cat.rokubun.core.data.gnss.GnssManager;
import cat.rokubun.core.data.gnss.android.AndroidBatchListener;
import cat.rokubun.core.logger.listeners.LineListener;
import cat.rokubun.core.logger.listeners.LocationListener;
import cat.rokubun.core.logger.listeners.RawGnssListener;
import cat.rokubun.core.logger.listeners.WifiListener;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class WalsLogger extends FileHeader implements LineListener {

    //Tags
    private static final String ERROR_WRITING_FILE = "Problem writing to file.";
    private static final String TAG = "WALS WalsManager :WalsLogger";
    private String WALS_FILE = "wals";
    /**
     * moveFileToWals builds the destination by replacing every occurrence of this text in the
     * absolute path with WALS_FILE.
     */
    private String WALS_TEMP = "temp";
    private static final String COMMENT_START = "# ";
    //File related variables
    private final Object mFileLock = new Object();
    /**
     * Replaced by each createFile call; all writes through it are made under mFileLock because
     * listener callbacks can arrive while the file is being set up.
     */
    private BufferedWriter mFileWriter;
    private File mFile;
    //GnssManager
    private GnssManager gnssManager;
    //Instance
    private static WalsLogger INSTANCE = null;
    //Context
    private Context mContext;
    //Listeners
    private RawGnssListener rawGnssListener;
    private WifiListener wifiListener;
    private LocationListener locationListener;
    //Flags
    private boolean isLogging;
    /**
     * Holds the outcome of moving the most recently closed file, read through isFileMovedSuccess.
     */
    private boolean isMoveSuccess = false;


    /**
     * Private so that getInstance is the only way to obtain a logger.
     */
    private WalsLogger(Context context) {
        super(context);
        //Context
        this.mContext = context;
        //Flags
        this.isLogging = false;
        //Gnss Manager
        this.gnssManager = GnssManager.getService(context);
        Log.i(TAG, "WalsLogger");
    }

    /**
     * New listener objects are built on every call, each registered with an empty array of batch
     * listeners.
     */
    public void registerListeners() {
        Log.i(TAG, "registerListneters");
        //Initialize listeners
        this.rawGnssListener = new RawGnssListener(this);
        this.wifiListener = new WifiListener(this, mContext);
        this.locationListener = new LocationListener(this);
        //StartListeners
        gnssManager.registerListener(rawGnssListener, new AndroidBatchListener[0]);
        gnssManager.registerListener(wifiListener, new AndroidBatchListener[0]);
        gnssManager.registerListener(locationListener, new AndroidBatchListener[0]);
        Log.i(TAG, "registerListneters:finished");
    }

    /**
     * The Wi-Fi listener is shut down on its own first and then removed from the manager;
     * references are kept, so a later call unregisters the same objects again.
     */
    public void unregisterListeners() {
        //Unregister listeners
        if (rawGnssListener != null) {
            gnssManager.unregisterListener(rawGnssListener);
            Log.i(TAG, "unregisterGnssListener");
        }
        if (wifiListener != null) {
            wifiListener.unregisterListener();
            Log.i(TAG, "unregisterWifiLogger");

            gnssManager.unregisterListener(wifiListener);
            Log.i(TAG, "unregisterWifiListener");
        }
        if (locationListener != null) {
            gnssManager.unregisterListener(locationListener);
            Log.i(TAG, "unregisterLocationListener");
        }
    }

    /**
     * The context of the first caller is kept for the life of the process; later contexts are
     * ignored.
     */
    public static WalsLogger getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new WalsLogger(context);
        }
        return INSTANCE;
    }


    public boolean isLogging() {
        return isLogging;
    }


    /**
     * Closes and moves the current file, then opens a new one, so the returned file is the new one
     * in the temporary folder, not the one just moved.
     */
    public File rotateFiles() {
        stopLogging();
        startLogging();
        return getFile();
    }

    /**
     * Does nothing until a header has been written, which keeps a second stop from closing the
     * writer twice.
     */
    public void stopLogging() {
        if (isLogging) {
            if (mFile != null) {
                stopFileLogging();
            }
        }
    }

    public void startLogging() {
        if (!isLogging) {
            startFileLogging();
        }
    }

    public boolean isFileMovedSuccess(){
        return this.isMoveSuccess;
    }

    private void setFileMoveStatus(boolean flag){
        this.isMoveSuccess = flag;
    }

    /**
     * Order matters: the writer must exist before the header, and listeners start last so that no
     * data line comes before the header.
     */
    private void startFileLogging(){
        createFile();
        createHeader();
        registerListeners();
        Log.i(TAG, "createWalsFile");
    }

    /**
     * An IOException skips the remaining steps and leaves isLogging true, so the next rotation
     * tries the stop again.
     */
    private void stopFileLogging(){
        Log.i(TAG, "stop logging");
        try{
            mFileWriter.flush();
            unregisterListeners();
            if(mFileWriter != null){
                mFileWriter.close();
            }
            setFileMoveStatus(moveFileToWals(mFile));
            // Picks up files still in the temporary folder from earlier moves that failed.
            checkTemporaryFolder();
            isLogging = false;
        }catch (IOException err){
            Log.i(TAG, "Error has occured: " + err.getMessage());
        }
    }

    public boolean createFile(){
        File baseDirectory = WalsPath.getWalsFolder(WALS_TEMP);
        // Names carry a timestamp to the second, giving wals_<timestamp>.txt; two files created
        // within one second get the same name.
        SimpleDateFormat formatter = new SimpleDateFormat("yyy_MM_dd_HH_mm_ss", Locale.ENGLISH);
        Date now = new Date();
        String filename = String.format("%s_%s.txt", WALS_FILE, formatter.format(now));
        // Create and open the file for output.
        try {
            mFile = new File(baseDirectory, filename);
                Log.i(TAG, "newFileWriter");
                // FileWriter creates the file or truncates an existing one of the same name.
                mFileWriter = new BufferedWriter(new FileWriter(mFile));

        } catch (IOException e) {
            e.printStackTrace();
        }
        // mFile is set even when opening the writer failed, so false here means the file was not
        // created.
        return mFile.exists();
    }

    public File getFile(){
        return mFile;
    }

    /**
     * If the writer is missing or the write fails, isLogging stays false and the next startLogging
     * tries again.
     */
    private void createHeader() {
        synchronized (mFileLock) {
            if (mFileWriter != null) {
                try {
                    mFileWriter.write(fileHeader);
                    mFileWriter.flush();
                    isLogging = true;
                } catch (IOException e) {
                    logException("Count not initialize file: " + mFile.getAbsolutePath(), e);
                }
            }
        }
    }

    private void checkTemporaryFolder(){
        File tempDirectory = WalsPath.getWalsFolder(WALS_TEMP);
        if(tempDirectory.exists()){
            // Only files whose names start with the wals prefix are moved.
            FilenameFilter filter = (f, name) -> name.startsWith(WALS_FILE);
            File[] files = tempDirectory.listFiles(filter);
           for(File tempFile: files){
               moveFileToWals(tempFile);
           }
        }
    }

    /**
     * For example, a path ending in temp/wals_X.txt becomes wals/wals_X.txt, and mkdirs creates
     * the wals folder if needed.
     */
    public boolean moveFileToWals(File tempFile){
        // Destination path in the wals folder
        String walsPath = tempFile.getAbsolutePath().replace(WALS_TEMP,WALS_FILE);
        // Destination file
        File walsFile = new File(walsPath);
        walsFile.getParentFile().mkdirs();
        // Move file to new directory
        boolean isMovedSuccess = tempFile.renameTo(walsFile) || tempFile.renameTo(walsFile);
        String isMovedString = "";
        if(isMovedSuccess){
            isMovedString = "Moving file successful.";
        }
        else{
            isMovedString = "Moving file failed.";
        }
        Log.i(TAG, isMovedString);
        // A file that could not be moved stays in temp for checkTemporaryFolder.
        if(isMovedSuccess && tempFile.delete()){
            Log.i(TAG, "Temp file was successfully deleted");
        }
        // Zipping is attempted whether or not the move succeeded, writing wals_X.zip beside the
        // destination path.
        zipFile(walsFile);
        return isMovedSuccess;
    }
    private void logException(String errorMessage, Exception e) {
        Log.e(TAG, errorMessage, e);
    }

    /**
     * Null lines are ignored, and lines arriving before any writer exists are dropped; each line
     * is flushed at once.
     */
    private void saveLine(String line) {
        if (line != null) {
            synchronized (mFileLock) {
                if (mFileWriter != null) {
                    try {
                        mFileWriter.write(line);
                        mFileWriter.newLine();
                        mFileWriter.flush();
                    } catch (IOException e) {
                        logException(ERROR_WRITING_FILE, e);
                    }
                }
            }
        }
    }

    /**
     * Writes the line after a "# " prefix, followed by a line holding only "# ".
     */
    private void saveHeader(String line) {
        Log.i(TAG,"saveHeader" );
        if (line != null) {
            synchronized (mFileLock) {
                if (mFileWriter != null) {
                    try {
                        mFileWriter.write(COMMENT_START);
                        mFileWriter.write(line);
                        mFileWriter.newLine();
                        mFileWriter.write(COMMENT_START);
                        mFileWriter.newLine();
                        mFileWriter.flush();
                    } catch (IOException e) {
                        logException(ERROR_WRITING_FILE, e);
                    }
                }
            }
        }
    }

    /**
     * The archive name is the file name up to its first dot plus .zip in the same folder, so
     * wals_X.txt in wals gives wals_X.zip holding one entry named wals_X.txt.
     */
    public static File zipFile(File fileToZip) {
        Log.i(TAG, "zip");
        String name = "";
        try {
            name = fileToZip.getParent() +'/'+ fileToZip.getName().substring(0, fileToZip.getName().indexOf("."));
            FileInputStream fis = new FileInputStream(fileToZip);
            FileOutputStream fos = new FileOutputStream(name + ".zip");
            ZipOutputStream zipOut = new ZipOutputStream(fos);
            ZipEntry zipEntry = new ZipEntry(fileToZip.getName());
            zipOut.putNextEntry(zipEntry);
            byte[] bytes = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the copy.
            while ((length = fis.read(bytes)) >= 0) {
                zipOut.write(bytes, 0, length);
            }
            zipOut.close();
            fis.close();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "zip stop");
        // A File for the zip path is returned even when zipping failed, so callers must check that
        // it exists.
        File zipFile = new File(name + ".zip");
        return zipFile;
    }

    @Override
    public void onHeader(String s) {
        saveHeader(s);
    }

    @Override
    public void onNewLineReceived(String newLine) {
        // Lines containing this exact text are not written to the file.
        if(!newLine.contains(",,0.000000,0.000000")){
            saveLine(newLine);
        }
    }
}
